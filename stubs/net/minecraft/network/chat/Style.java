// Stand-in for Minecraft's Style: colour, italics and hover event of a Component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean italic, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? new Style(format, italic, hoverEvent) : new Style(color, true, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) { return new Style(color, italic, event); }
}
