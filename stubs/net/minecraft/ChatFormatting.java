// Stand-in for Minecraft's ChatFormatting: the colours and the italic format that the mod uses.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GREEN, AQUA, DARK_AQUA, LIGHT_PURPLE, DARK_GREEN, ITALIC;

    public boolean isColor() { return this != ITALIC; }
}
