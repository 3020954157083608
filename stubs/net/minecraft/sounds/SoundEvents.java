// Stand-in for Minecraft's SoundEvents: the villager sounds that the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent VILLAGER_YES = new SoundEvent(Identifier.parse("entity.villager.yes"));
    public static final SoundEvent VILLAGER_NO = new SoundEvent(Identifier.parse("entity.villager.no"));
    public static final SoundEvent VILLAGER_AMBIENT = new SoundEvent(Identifier.parse("entity.villager.ambient"));

    private SoundEvents() {}
}
