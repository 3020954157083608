// Stand-in for Minecraft's ItemStack: an item, a count and the enchantments put on it.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * This gives null for EMPTY in the stub, while the game returns the air item for any empty
     * stack.
     */
    public Item getItem() { return item; }

    public int getCount() { return count; }

    public boolean isEmpty() { return item == null || count <= 0; }

    public Component getHoverName() { return Component.literal(item.getName()); }

    public void enchant(Holder<Enchantment> enchantment, int level) { enchantments.put(enchantment, level); }

    public Map<Holder<Enchantment>, Integer> getEnchantments() { return Collections.unmodifiableMap(enchantments); }

    @Override
    public String toString() { return count + " " + (isEmpty() ? "Air" : item.getName()) + (enchantments.isEmpty() ? "" : " " + ItemStackTemplate.fromStack(this).describeEnchantments()); }
}
