/*
 * Carries out core conversation actions on the vanilla server by casting core player and villager
 * handles to their Fabric wrappers and calling game APIs. SetTrades and ReleaseVillagerFocus share
 * state: SetTrades stashes a villager's own offer list the first time it replaces it, and
 * ReleaseVillagerFocus puts that list back through reflection and then turns the villager's AI
 * back on. Ending a conversation asks the coordinator for follow-up actions and runs each through
 * this same method.
 */
package tj.horner.villagergpt.fabric.platform

import java.util.Optional
import net.minecraft.commands.arguments.EntityAnchorArgument
import net.minecraft.core.RegistryAccess
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.npc.villager.AbstractVillager
import net.minecraft.world.entity.npc.villager.Villager
import net.minecraft.world.item.trading.ItemCost
import net.minecraft.world.item.trading.MerchantOffer
import net.minecraft.world.item.trading.MerchantOffers
import tj.horner.villagergpt.core.conversation.ConversationCoordinator
import tj.horner.villagergpt.core.conversation.pipeline.ConversationAction
import tj.horner.villagergpt.core.platform.SoundCue
import tj.horner.villagergpt.core.platform.TradeOffer

/**
 * Executes a [ConversationAction] against the vanilla game.
 */
class FabricActionRunner(
    private val coordinator: ConversationCoordinator,
    private val chatTextRenderer: ChatTextRenderer,
    private val registryAccess: () -> RegistryAccess
) {
    // Reflective access to AbstractVillager.offers, used to give a villager its own trades back.
    private val offersField = AbstractVillager::class.java.getDeclaredField("offers").apply { isAccessible = true }

    // Each villager's own offers, kept when SetTrades first replaces them until ReleaseVillagerFocus.
    private val ownOffers = HashMap<Villager, MerchantOffers>()

    /**
     * A handle from another platform fails its cast here with a ClassCastException.
     */
    fun execute(action: ConversationAction) {
        when (action) {
            is ConversationAction.SendMessage -> {
                (action.to as FabricPlayerHandle).vanilla
                    .sendSystemMessage(chatTextRenderer.render(action.text))
            }

            is ConversationAction.SetTrades -> {
                val villager = (action.villager as FabricVillagerHandle).vanilla
                val offers = action.offers.map(::toMerchantOffer)
                val current = villager.offers
                // getOrPut copies the current list only on the first SetTrades for this villager,
                // so later SetTrades keep the villager's own trades rather than an earlier
                // generated set.
                ownOffers.getOrPut(villager) { MerchantOffers().apply { addAll(current) } }
                // The live list is changed in place, which leaves the copy stashed above
                // untouched.
                current.clear()
                current.addAll(offers)
            }

            is ConversationAction.PlaySound -> {
                val player = (action.to as FabricPlayerHandle).vanilla
                val villager = (action.at as FabricVillagerHandle).vanilla
                // A null first argument excludes no player, so the sound is sent to nearby
                // players, this one included, at the villager's position.
                player.level().playSound(
                    null, villager.x, villager.y, villager.z,
                    action.cue.toSoundEvent(), SoundSource.NEUTRAL
                )
            }

            is ConversationAction.ShakeHead ->
                (action.villager as FabricVillagerHandle).vanilla
                    // The game shakes a villager's head while its unhappy counter runs down.
                    .setUnhappyCounter(40)

            is ConversationAction.FocusVillagerOnPlayer -> {
                val villager = (action.villager as FabricVillagerHandle).vanilla
                val player = (action.player as FabricPlayerHandle).vanilla
                villager.isNoAi = true
                villager.lookControl.setLookAt(player)
                // Without AI the look control isn't ticked, so the villager is turned to the player here.
                villager.lookAt(EntityAnchorArgument.Anchor.EYES, player.eyePosition)
            }

            is ConversationAction.ReleaseVillagerFocus -> {
                val villager = (action.villager as FabricVillagerHandle).vanilla
                // Trades are given back before the AI resumes.
                restoreOwnOffers(villager)
                villager.isNoAi = false
            }

            is ConversationAction.EndConversation ->
                coordinator.endConversation(action.conversation).forEach(::execute)
        }
    }

    private fun toMerchantOffer(offer: TradeOffer): MerchantOffer {
        // An empty cost list throws IndexOutOfBoundsException, and any costs after the second are
        // ignored.
        val cost1 = ItemCost(itemOf(offer.costs[0].itemId), offer.costs[0].quantity)
        val cost2 = if (offer.costs.size > 1) {
            Optional.of(ItemCost(itemOf(offer.costs[1].itemId), offer.costs[1].quantity))
        } else {
            Optional.empty()
        }
        val result = itemStackOf(offer.result.itemId, offer.result.quantity)
        result.applyEnchantments(offer.result.enchantments, registryAccess())
        // Each generated offer gets max uses 1, villager XP 0 and price multiplier 0.
        return MerchantOffer(cost1, cost2, result, 1, 0, 0f)
    }

    private fun restoreOwnOffers(villager: Villager) {
        // remove returns the stash and forgets it in one step; with no earlier SetTrades there is
        // nothing to restore and the current offers stay. The stashed list object itself becomes
        // the villager's offers through the reflective field.
        ownOffers.remove(villager)?.let { offersField.set(villager, it) }
    }

    private fun SoundCue.toSoundEvent(): SoundEvent = when (this) {
        SoundCue.HAPPY -> SoundEvents.VILLAGER_YES
        SoundCue.SAD -> SoundEvents.VILLAGER_NO
        SoundCue.AMBIENT -> SoundEvents.VILLAGER_AMBIENT
    }
}
