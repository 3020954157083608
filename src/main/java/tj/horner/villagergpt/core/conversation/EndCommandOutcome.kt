package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction

/** Result of the end command. */
sealed class EndCommandOutcome {
    /** The player is not in a conversation; nothing was ended. */
    data class NotInConversation(val message: ChatText) : EndCommandOutcome()

    /** The conversation ended; [actions] carry out its end. */
    data class Ended(val actions: List<ConversationAction>) : EndCommandOutcome()
}
