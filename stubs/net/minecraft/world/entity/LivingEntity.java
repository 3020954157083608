// Stand-in for Minecraft's LivingEntity: an Entity with health.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20f;

    public LivingEntity(Level level, String name, double x, double y, double z) { super(level, name, x, y, z); }

    /**
     * There is no clamping to zero and the maximum health, unlike the game's setHealth.
     */
    public void setHealth(float health) { this.health = health; }

    public boolean isDeadOrDying() { return health <= 0f; }
}
