// Stand-in for Minecraft's EntityHitResult: where a click met an entity (the mod ignores it).
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity entity) {}
