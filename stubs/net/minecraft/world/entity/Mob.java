// Stand-in for Minecraft's Mob: a LivingEntity with an AI that can be turned off and a look control.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi;
    private final LookControl lookControl = new LookControl();

    public Mob(Level level, String name, double x, double y, double z) { super(level, name, x, y, z); }

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public LookControl getLookControl() { return lookControl; }
}
