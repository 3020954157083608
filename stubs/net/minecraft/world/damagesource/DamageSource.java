// Stand-in for Minecraft's DamageSource: what killed an entity (the mod ignores it).
package net.minecraft.world.damagesource;

public record DamageSource(String type) {}
