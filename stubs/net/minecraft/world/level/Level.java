// Stand-in for Minecraft's Level: one dimension with its weather, daylight and biome; sounds are
// printed with what happened and where.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft:overworld");

    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome;
    private final boolean raining;
    private final boolean brightOutside;

    public Level(ResourceKey<Level> dimension, String biomeId, boolean raining, boolean brightOutside) {
        this.dimension = dimension;
        this.biome = new Holder<>(ResourceKey.create(biomeId), new Biome());
        this.raining = raining;
        this.brightOutside = brightOutside;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isRaining() { return raining; }

    public boolean isBrightOutside() { return brightOutside; }

    /**
     * The position is ignored, so the whole level has one biome, unlike the game.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /**
     * The except player is ignored here, while the game skips that player when sending the sound.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source) {
        System.out.printf("[sound] %s (%s) at %.1f %.1f %.1f%n", sound.location(), source, x, y, z);
    }
}
