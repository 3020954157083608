/*
 * Connects Fabric server events to the villager conversation coordinator. Right-clicks on
 * villagers, chat messages, disconnects and villager deaths are wrapped in platform handles and
 * passed to the coordinator. Its outcomes become system messages or actions run through the action
 * runner. Suspending work, such as producing a chat reply or reacting to a trade, runs in the
 * coroutine scope. Its results are handed to mainThread before any action runs or message is sent.
 * None of the callbacks fire until register is called, and calling it again would register each
 * one a second time.
 */
package tj.horner.villagergpt.fabric.handlers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.PlayerChatMessage
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.npc.villager.Villager
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.trading.MerchantOffer
import tj.horner.villagergpt.core.conversation.ChatMessageOutcome
import tj.horner.villagergpt.core.conversation.ChatResponseOutcome
import tj.horner.villagergpt.core.conversation.ConversationCoordinator
import tj.horner.villagergpt.core.conversation.TradeReactionOutcome
import tj.horner.villagergpt.core.conversation.VillagerConversationManager
import tj.horner.villagergpt.core.conversation.VillagerInteractionOutcome
import tj.horner.villagergpt.core.platform.ItemDescriptor
import tj.horner.villagergpt.core.platform.TradeOffer
import tj.horner.villagergpt.fabric.platform.ChatTextRenderer
import tj.horner.villagergpt.fabric.platform.FabricActionRunner
import tj.horner.villagergpt.fabric.platform.FabricPlayerHandle
import tj.horner.villagergpt.fabric.platform.FabricVillagerHandle

class ConversationEventsHandler(
    private val conversationManager: VillagerConversationManager,
    private val coordinator: ConversationCoordinator,
    private val actionRunner: FabricActionRunner,
    private val chatTextRenderer: ChatTextRenderer,
    private val scope: CoroutineScope,
    private val mainThread: (Runnable) -> Unit,
) {
    fun register() {
        UseEntityCallback.EVENT.register { player, _, hand, entity, _ ->
            onVillagerInteracted(player, hand, entity)
        }
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register { message, player, _ ->
            onSendMessage(message, player)
        }
        // Drops any pending villager selection keyed by the leaving player's UUID, so none is left
        // behind after they go.
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            coordinator.stopSelectingVillager(handler.player.uuid)
        }
        ServerLivingEntityEvents.AFTER_DEATH.register { entity, _ ->
            val villager = entity as? Villager ?: return@register
            coordinator.endConversationForDeadVillager(FabricVillagerHandle(villager)).forEach(actionRunner::execute)
        }
    }

    fun onTradeCompleted(villager: Villager, offer: MerchantOffer) {
        // Launched in the scope so the coordinator's suspending trade reaction doesn't block the
        // caller. The caller returns before any reaction happens.
        scope.launch {
            val outcome = coordinator.villagerCompletedTrade(FabricVillagerHandle(villager), offer.toTradeOffer())
            // Only a Reacted outcome that did not end the conversation produces visible effects.
            // Its actions are posted through mainThread, and every other outcome is dropped
            // silently.
            when (outcome) {
                TradeReactionOutcome.NotInConversation,
                TradeReactionOutcome.Busy,
                -> Unit
                is TradeReactionOutcome.Reacted -> if (!outcome.conversationEnded) {
                    mainThread(Runnable {
                        outcome.actions.forEach(actionRunner::execute)
                    })
                }
                is TradeReactionOutcome.Failed -> Unit
            }
        }
    }

    private fun onVillagerInteracted(
        player: Player,
        hand: InteractionHand,
        entity: Entity,
    ): InteractionResult {
        // UseEntityCallback fires once per hand, so handling only the main hand keeps one click
        // from reaching the coordinator twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS

        val serverPlayer = player as? ServerPlayer ?: return InteractionResult.PASS
        val villager = entity as? Villager ?: return InteractionResult.PASS

        // Ignored returns PASS so other handlers and vanilla behaviour still run. Rejected and
        // Started both return SUCCESS, which consumes the click.
        return when (val outcome = coordinator.playerInteractedWithVillager(
            FabricPlayerHandle(serverPlayer),
            FabricVillagerHandle(villager),
        )) {
            is VillagerInteractionOutcome.Ignored -> InteractionResult.PASS
            is VillagerInteractionOutcome.Rejected -> {
                serverPlayer.sendSystemMessage(chatTextRenderer.render(outcome.message))
                InteractionResult.SUCCESS
            }
            is VillagerInteractionOutcome.Started -> {
                outcome.actions.forEach(actionRunner::execute)
                InteractionResult.SUCCESS
            }
        }
    }

    private fun onSendMessage(message: PlayerChatMessage, player: ServerPlayer): Boolean {
        val playerHandle = FabricPlayerHandle(player)
        // Players without a conversation keep normal chat, and the coordinator is not consulted
        // for them.
        if (conversationManager.getConversation(playerHandle) == null) return true

        // Busy and Accepted both fall through to return false, so the message is withheld from
        // public chat in either case. Only NotInConversation lets it through.
        when (val outcome = coordinator.playerSentMessage(playerHandle, message.signedContent())) {
            is ChatMessageOutcome.NotInConversation -> return true
            is ChatMessageOutcome.Busy -> {
                player.sendSystemMessage(chatTextRenderer.render(outcome.message))
            }
            is ChatMessageOutcome.Accepted -> {
                // The echo is sent before respond is launched, so the player sees their own line
                // before any villager reply.
                player.sendSystemMessage(chatTextRenderer.render(outcome.playerMessageEcho))
                scope.launch {
                    // Both branches post their effects through mainThread. A reply that ended the
                    // conversation sends nothing further.
                    when (val response = outcome.respond()) {
                        is ChatResponseOutcome.Responded -> if (!response.conversationEnded) {
                            mainThread(Runnable {
                                response.actions.forEach(actionRunner::execute)
                            })
                        }
                        is ChatResponseOutcome.Failed -> mainThread(Runnable {
                            player.sendSystemMessage(chatTextRenderer.render(response.message))
                        })
                    }
                }
            }
        }

        // We handle sending the player's message back to them, canceling this so that other players don't see it
        return false
    }

    /**
     * costB is optional in a merchant offer, so costs holds one or two descriptors, with costA
     * always first. For example, an offer of 5 emeralds plus an empty costB yields a
     * single-element list.
     */
    private fun MerchantOffer.toTradeOffer(): TradeOffer {
        val costs = buildList {
            add(costA.toItemDescriptor())
            if (!costB.isEmpty) {
                add(costB.toItemDescriptor())
            }
        }

        return TradeOffer(
            costs = costs,
            result = result.toItemDescriptor(),
        )
    }

    /**
     * itemId is the registry key as a string, such as minecraft:emerald, and quantity is the
     * stack's current count.
     */
    private fun ItemStack.toItemDescriptor(): ItemDescriptor = ItemDescriptor(
        itemId = BuiltInRegistries.ITEM.getKey(item).toString(),
        quantity = count,
    )
}
