package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction

/** The villager turn produced by a conversation message. */
sealed class ChatResponseOutcome {
    /** The villager replied with [actions]; [conversationEnded] tells whether the conversation is over. */
    data class Responded(val actions: Iterable<ConversationAction>, val conversationEnded: Boolean) : ChatResponseOutcome()

    /** The response failed, with a [message] for the player and the underlying [error]. */
    data class Failed(val message: ChatText, val error: Exception) : ChatResponseOutcome()
}
