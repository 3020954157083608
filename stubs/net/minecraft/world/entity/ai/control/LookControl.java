// Stand-in for Minecraft's LookControl: keeps where a mob wants to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    private Entity target;

    public void setLookAt(Entity entity) { target = entity; }

    /** Stand-in's own: the entity last given to setLookAt. */
    public Entity getLookTarget() { return target; }
}
