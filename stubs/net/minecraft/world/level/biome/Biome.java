// Stand-in for Minecraft's Biome: an entry of the biome registry.
package net.minecraft.world.level.biome;

public class Biome {}
