// Stand-in for Minecraft's ItemStackTemplate: a copy of a stack that a hover event shows.
package net.minecraft.world.item;

import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

public record ItemStackTemplate(Item item, int count, Map<Holder<Enchantment>, Integer> enchantments) {
    public static ItemStackTemplate fromStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItem(), stack.getCount(), Map.copyOf(stack.getEnchantments()));
    }

    /** "{minecraft:sharpness 3}", as the tooltip lists them. */
    public String describeEnchantments() {
        return enchantments.entrySet().stream()
            .map(e -> e.getKey().key().identifier() + " " + e.getValue())
            .collect(Collectors.joining(", ", "{", "}"));
    }
}
