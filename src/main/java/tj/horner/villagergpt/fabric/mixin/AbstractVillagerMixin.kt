/*
 * Hooks the end of AbstractVillager.notifyTrade so that each completed trade by a Villager is
 * reported, with its offer, to VillagerGPT's events handler.
 */
package tj.horner.villagergpt.fabric.mixin

import net.minecraft.world.entity.npc.villager.AbstractVillager
import net.minecraft.world.entity.npc.villager.Villager
import net.minecraft.world.item.trading.MerchantOffer
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo
import tj.horner.villagergpt.fabric.VillagerGPT

@Mixin(AbstractVillager::class)
abstract class AbstractVillagerMixin {
    @Inject(method = ["notifyTrade"], at = [At("TAIL")])
    private fun onNotifyTrade(offer: MerchantOffer, ci: CallbackInfo) {
        // At runtime this is the game's villager object, so the cast works; other AbstractVillager
        // subclasses return without reporting.
        val villager = this as? Villager ?: return
        VillagerGPT.eventsHandler.onTradeCompleted(villager, offer)
    }
}
