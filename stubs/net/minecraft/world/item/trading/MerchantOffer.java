// Stand-in for Minecraft's MerchantOffer: one trade of a villager, with its uses.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private final int maxUses;
    private int uses;

    /**
     * xp and priceMultiplier are dropped here, while the game stores both and uses them for
     * rewards and pricing.
     */
    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
    }

    /**
     * This is always the base cost in the stub, while the game adjusts it for demand and special
     * prices.
     */
    public ItemStack getCostA() { return baseCostA.itemStack(); }

    public ItemStack getCostB() { return costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY); }

    public ItemStack getResult() { return result; }

    public void increaseUses() { uses++; }

    public boolean isOutOfStock() { return uses >= maxUses; }

    @Override
    public String toString() {
        ItemStack b = getCostB();
        return getCostA() + (b.isEmpty() ? "" : " + " + b) + " -> " + result + " (used " + uses + "/" + maxUses + ")";
    }
}
