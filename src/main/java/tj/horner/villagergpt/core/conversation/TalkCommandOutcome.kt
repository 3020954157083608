package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.chat.ChatText

/** Result of the talk command. */
sealed class TalkCommandOutcome {
    /** The player already talks with a villager; nothing changed. */
    data class AlreadyInConversation(val message: ChatText) : TalkCommandOutcome()

    /** The player is now selecting a villager. */
    data class PromptToSelectVillager(val message: ChatText) : TalkCommandOutcome()
}
