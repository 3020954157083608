// Stand-in for Minecraft's AbstractVillager: a merchant whose offers are built when first asked for;
// it shakes its head while unhappy, which is printed.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    protected MerchantOffers offers;

    public AbstractVillager(Level level, String name, double x, double y, double z) { super(level, name, x, y, z); }

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            updateTrades();
        }
        return offers;
    }

    protected abstract void updateTrades();

    /** The head shakes for this many ticks. */
    public void setUnhappyCounter(int ticks) {
        System.out.printf("[head shake] %s for %d ticks%n", getName().getString(), ticks);
    }

    public void notifyTrade(MerchantOffer offer) { offer.increaseUses(); }
}
