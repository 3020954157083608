package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.chat.ChatText

/** How a player's chat message was handled. */
sealed class ChatMessageOutcome {
    /** The player is not in a conversation. */
    object NotInConversation : ChatMessageOutcome()

    /** The villager is busy; [message] is the busy notice. */
    data class Busy(val message: ChatText) : ChatMessageOutcome()

    /**
     * The message was accepted. [playerMessageEcho] is what to show the player
     * immediately and [respond] produces the villager's response.
     */
    data class Accepted(val playerMessageEcho: ChatText, val respond: suspend () -> ChatResponseOutcome) : ChatMessageOutcome()
}
