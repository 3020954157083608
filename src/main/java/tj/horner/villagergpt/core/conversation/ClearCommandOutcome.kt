package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.chat.ChatText

/** Result of clearing a player's conversation. */
sealed class ClearCommandOutcome {
    /** The player is not in a conversation; nothing was cleared. */
    data class NotInConversation(val message: ChatText) : ClearCommandOutcome()

    /** The conversation history was cleared. */
    data class Cleared(val message: ChatText) : ClearCommandOutcome()
}
