/*
 * Turns player commands, villager clicks, chat lines, completed trades and stale-conversation
 * sweeps into outcome objects that carry chat text and ConversationAction lists, which the caller
 * then carries out. ConversationCoordinator keeps one piece of state of its own, the set of player
 * ids in the selection step; finding, starting and ending conversations go through
 * VillagerConversationManager. A player must pass through beginSelectingVillager before a villager
 * click starts anything. The chat and trade paths share each conversation's pendingResponse flag,
 * so a second request is turned away while one is running, and the flag is cleared in finally
 * whether the pipeline returns or throws.
 */
package tj.horner.villagergpt.core.conversation

import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger

import tj.horner.villagergpt.core.chat.ChatColor
import tj.horner.villagergpt.core.chat.ChatMessageTemplate
import tj.horner.villagergpt.core.chat.ChatText
import tj.horner.villagergpt.core.conversation.formatting.MessageFormatter
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction
import tj.horner.villagergpt.core.conversation.pipeline.ConversationPipeline
import tj.horner.villagergpt.core.platform.ItemCatalog
import tj.horner.villagergpt.core.platform.ItemDescriptor
import tj.horner.villagergpt.core.platform.PlayerHandle
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.core.platform.VillagerHandle

/**
 * Orchestrates villager conversations across the plugin's platform seams. Holds all
 * conversation-domain decisions (which players are selecting a villager, which
 * conversation a player is in) and returns [ConversationAction] descriptions rather than
 * driving the platform itself.
 */
class ConversationCoordinator(
    private val conversationManager: VillagerConversationManager,
    private val pipeline: ConversationPipeline,
    private val itemCatalog: ItemCatalog,
    private val logger: Logger,
) {
    /**
     * Ids of players who asked to talk and have not yet picked a villager; an id leaves only when
     * a conversation starts for it or stopSelectingVillager is called, and being a set, repeated
     * begin calls store it once.
     */
    private val playersSelectingVillager = mutableSetOf<UUID>()

    /**
     * Begins the villager-selection flow for a player.
     */
    fun beginSelectingVillager(player: PlayerHandle): TalkCommandOutcome {
        // A player already in a conversation is never added to the selection set, so they cannot
        // start a second one.
        val conversation = conversationManager.getConversation(player)
        if (conversation != null) {
            val message = ChatText.text("You are already in a conversation with ")
                .append(ChatText.text(conversation.villager.name).color(ChatColor.AQUA))
                .italic()
            return TalkCommandOutcome.AlreadyInConversation(
                ChatMessageTemplate.withPluginNamePrefix(message)
            )
        }

        // The id must be here before the click handler will start a conversation for this player.
        playersSelectingVillager.add(player.id)

        val message = ChatMessageTemplate.withPluginNamePrefix(
            ChatText.text("Please right-click on a villager to speak with").italic()
        )
        return TalkCommandOutcome.PromptToSelectVillager(message)
    }

    /**
     * Cancels an in-progress villager-selection for a player.
     */
    fun stopSelectingVillager(playerId: UUID) {
        // Removing an id that is not present does nothing.
        playersSelectingVillager.remove(playerId)
    }

    /**
     * Clears the player's conversation history without ending the conversation.
     */
    fun clearConversation(player: PlayerHandle): ClearCommandOutcome {
        val conversation = conversationManager.getConversation(player)
        if (conversation == null) {
            return ClearCommandOutcome.NotInConversation(
                ChatMessageTemplate.withPluginNamePrefix(
                    ChatText.text(
                        "You are not currently in a conversation. Use /ttv to start one"
                    ).italic()
                )
            )
        }

        // Only the history is reset; the conversation stays registered with the manager, so the
        // player keeps talking to the same villager.
        conversation.reset()

        val message = ChatMessageTemplate.withPluginNamePrefix(
            ChatText.text("Your conversation has been cleared").italic()
        )
        return ClearCommandOutcome.Cleared(message)
    }

    /**
     * Ends the player's conversation at their request.
     */
    fun endConversationForPlayer(player: PlayerHandle): EndCommandOutcome {
        val conversation = conversationManager.getConversation(player)
        if (conversation == null) {
            return EndCommandOutcome.NotInConversation(
                ChatMessageTemplate.withPluginNamePrefix(
                    ChatText.text(
                        "You are not currently in a conversation. Use /ttv to start one."
                    ).italic()
                )
            )
        }

        // The ending actions go back to the caller inside Ended; nothing is sent from here.
        val actions = endConversation(conversation)
        return EndCommandOutcome.Ended(actions)
    }

    /**
     * Handles a player right-clicking a villager.
     */
    fun playerInteractedWithVillager(
        player: PlayerHandle,
        villager: VillagerHandle,
    ): VillagerInteractionOutcome {
        // Ownership is checked before selection, so any other player clicking a villager already
        // in a conversation is rejected with the owner's name, whether or not they are selecting.
        // The owner clicking their own villager falls through and, having left the selection set
        // when the conversation started, is normally Ignored.
        val existingConversation = conversationManager.getConversation(villager)
        if (existingConversation != null && existingConversation.player.id != player.id) {
            val message = ChatText.text("This villager is in a conversation with ")
                .append(ChatText.text(existingConversation.player.name))
                .italic()
            return VillagerInteractionOutcome.Rejected(
                ChatMessageTemplate.withPluginNamePrefix(message)
            )
        }

        if (player.id !in playersSelectingVillager) {
            return VillagerInteractionOutcome.Ignored
        }

        // The profession rule applies only to players who are selecting; other clicks were already
        // ignored above.
        if (!villager.hasProfession) {
            val message = ChatMessageTemplate.withPluginNamePrefix(
                ChatText.text("You can only speak to villagers with a profession").italic()
            )
            return VillagerInteractionOutcome.Rejected(message)
        }

        // If the manager declines to start, the outcome is Ignored and the player stays in the
        // selection set, so they can click another villager.
        val conversation = conversationManager.startConversation(player, villager) ?: return VillagerInteractionOutcome.Ignored
        // The player leaves the selection set only after a conversation exists.
        playersSelectingVillager.remove(player.id)
        logger.info("Conversation started between ${player.name} and ${villager.name}")
        return VillagerInteractionOutcome.Started(conversation, conversationStartedActions(conversation))
    }

    /**
     * Processes a chat message from a participant of an active conversation.
     */
    fun playerSentMessage(player: PlayerHandle, rawMessage: String): ChatMessageOutcome {
        val conversation = conversationManager.getConversation(player) ?: return ChatMessageOutcome.NotInConversation
        val villager = conversation.villager

        // While a reply is pending the new message is neither echoed nor queued; the player gets a
        // wait notice and must resend.
        if (conversation.pendingResponse) {
            val message = ChatText.text("Please wait for ")
                .append(ChatText.text(villager.name).color(ChatColor.AQUA))
                .append(ChatText.text(" to respond"))
                .italic()
            return ChatMessageOutcome.Busy(ChatMessageTemplate.withPluginNamePrefix(message))
        }

        // The flag is raised now, before the deferred block runs, so a message that arrives before
        // the caller invokes the block is already answered with Busy.
        conversation.pendingResponse = true

        val echo = MessageFormatter.formatMessageFromPlayer(
            ChatText.text(rawMessage),
            villager,
        )

        // Accepted pairs the echoed line with a block the caller invokes to run the pipeline;
        // conversation.ended is read after the pipeline returns, so it reflects an end the
        // pipeline itself caused.
        return ChatMessageOutcome.Accepted(echo) {
            try {
                val actions = pipeline.run(rawMessage, conversation)
                ChatResponseOutcome.Responded(actions, conversation.ended)
            } catch (e: Exception) {
                val failureMessage = ChatText.text("Something went wrong while getting ")
                    .append(ChatText.text(villager.name).color(ChatColor.AQUA))
                    .append(ChatText.text("'s response. Please try again"))
                    .italic()
                ChatResponseOutcome.Failed(
                    ChatMessageTemplate.withPluginNamePrefix(failureMessage),
                    e,
                )
            } finally {
                // Clearing in finally lets the player send again after both success and failure.
                conversation.pendingResponse = false
            }
        }
    }

    /**
     * Reports that the villager completed a trade with the conversation's player, and
     * feeds the event to the villager's running conversation so it can react in
     * character. Returns [TradeReactionOutcome.NotInConversation] when there is no active
     * conversation for the villager.
     */
    suspend fun villagerCompletedTrade(villager: VillagerHandle, trade: TradeOffer): TradeReactionOutcome {
        // Conversations are found by villager here, since trades are reported from the villager's
        // side.
        val conversation = conversationManager.getConversation(villager) ?: return TradeReactionOutcome.NotInConversation

        // Only react when the villager is free to speak.
        if (conversation.pendingResponse) {
            // A trade during a pending reply is dropped, not queued for a later reaction.
            return TradeReactionOutcome.Busy
        }

        // Same flag protocol as chat, but the pipeline runs inline because this function suspends.
        conversation.pendingResponse = true
        try {
            val actions = pipeline.reactToEvent(describeCompletedTrade(trade), conversation)
            return TradeReactionOutcome.Reacted(actions, conversation.ended)
        } catch (e: Exception) {
            // Unlike the chat path, this failure is logged here, and it is also returned as
            // Failed.
            logger.log(Level.WARNING, "Failed to get ${villager.name}'s reaction to a completed trade", e)
            return TradeReactionOutcome.Failed(e)
        } finally {
            conversation.pendingResponse = false
        }
    }

    /**
     * Ends a conversation and returns the corresponding actions for the player.
     */
    fun endConversation(conversation: VillagerConversation): List<ConversationAction> {
        // The manager ends the conversation first; the actions are then built from the object
        // still held here.
        conversationManager.endConversation(conversation)
        return conversationEndedActions(conversation)
    }

    /**
     * Ends the conversation associated with a villager, if any.
     */
    fun endConversationForDeadVillager(villager: VillagerHandle): List<ConversationAction> {
        // A villager with no conversation produces an empty list, so the caller has nothing to do.
        val conversation = conversationManager.getConversation(villager) ?: return emptyList()
        return endConversation(conversation)
    }

    /**
     * Ends the conversations the manager considers stale.
     */
    fun endStaleConversations(): List<ConversationAction> =
        conversationManager.endStaleConversations().flatMap { conversationEndedActions(it) }

    /**
     * Two actions in order: the welcome message to the player, then turning the villager toward
     * that player.
     */
    private fun conversationStartedActions(conversation: VillagerConversation): List<ConversationAction> {
        val message = ChatText.text("You are now in a conversation with ")
            .append(ChatText.text(conversation.villager.name).color(ChatColor.AQUA))
            .append(ChatText.text(". Send a chat message to get started and use /ttvend to end it"))
            .italic()

        return listOf(
            ConversationAction.SendMessage(
                conversation.player,
                ChatMessageTemplate.withPluginNamePrefix(message)
            ),
            ConversationAction.FocusVillagerOnPlayer(conversation.villager, conversation.player),
        )
    }

    /**
     * Shared by single ends and the stale sweep, so each ended conversation is logged once here
     * and yields a message plus a focus release.
     */
    private fun conversationEndedActions(conversation: VillagerConversation): List<ConversationAction> {
        logger.info("Conversation ended between ${conversation.player.name} and ${conversation.villager.name}")

        val message = ChatText.text("Your conversation with ")
            .append(ChatText.text(conversation.villager.name).color(ChatColor.AQUA))
            .append(ChatText.text(" has ended"))
            .italic()

        return listOf(
            ConversationAction.SendMessage(
                conversation.player,
                ChatMessageTemplate.withPluginNamePrefix(message)
            ),
            ConversationAction.ReleaseVillagerFocus(conversation.villager),
        )
    }

    /**
     * Renders a completed trade as a plain-language event for the villager to react to.
     */
    private fun describeCompletedTrade(trade: TradeOffer): String {
        // Costs are joined with " and "; for example, costs of 12 and 1 of two items named Emerald
        // and Book by the catalog give "12x Emerald and 1x Book".
        val paid = trade.costs.joinToString(" and ") { describeItem(it) }
        val received = describeItem(trade.result)
        // The text tells the model to answer in character without calling a tool, so the reaction
        // comes back as plain speech.
        return "The player just completed a trade with you: they gave you $paid and received $received " +
            "in return. Reply with only your brief in-character reaction to this; do not use a tool."
    }

    /**
     * Quantity comes first, then the catalog's display name for the item id, as in "3x Bread".
     */
    private fun describeItem(item: ItemDescriptor): String =
        "${item.quantity}x ${itemCatalog.displayNameOf(item.itemId)}"
}
