// Stand-in for Minecraft's HoverEvent: what a chat text shows when the mouse is over it.
package net.minecraft.network.chat;

import net.minecraft.world.item.ItemStackTemplate;

public interface HoverEvent {
    record ShowItem(ItemStackTemplate item) implements HoverEvent {}
}
