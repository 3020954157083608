package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction

/** How a completed trade was fed to the villager's conversation. */
sealed class TradeReactionOutcome {
    /** The villager is not in a conversation. */
    object NotInConversation : TradeReactionOutcome()

    /** The villager is still answering something else. */
    object Busy : TradeReactionOutcome()

    /** The villager reacted with [actions]; [conversationEnded] tells whether the conversation is over. */
    data class Reacted(val actions: Iterable<ConversationAction>, val conversationEnded: Boolean) : TradeReactionOutcome()

    /** The reaction failed with [error]. */
    data class Failed(val error: Exception) : TradeReactionOutcome()
}
