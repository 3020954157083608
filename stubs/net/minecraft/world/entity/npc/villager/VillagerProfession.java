// Stand-in for Minecraft's VillagerProfession: professions are keyed "minecraft:farmer" and so on.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.resources.ResourceKey;

public class VillagerProfession {
    public static final ResourceKey<VillagerProfession> NONE = ResourceKey.create("minecraft:none");
}
