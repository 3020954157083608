// Stand-in for Minecraft's Item: an item type, with the name the game shows for it.
package net.minecraft.world.item;

public class Item {
    private final String name;

    public Item(String name) { this.name = name; }

    public String getName() { return name; }
}
