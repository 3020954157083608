package tj.horner.villagergpt.core.conversation

import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction

/** How a right-click on a villager was handled. */
sealed class VillagerInteractionOutcome {
    /** Not ours: the game's own handling goes on. */
    object Ignored : VillagerInteractionOutcome()

    /** The conversation cannot start; [message] tells the player why. */
    data class Rejected(val message: ChatText) : VillagerInteractionOutcome()

    /** [conversation] started; [actions] announce it and focus the villager. */
    data class Started(val conversation: VillagerConversation, val actions: List<ConversationAction>) : VillagerInteractionOutcome()
}
