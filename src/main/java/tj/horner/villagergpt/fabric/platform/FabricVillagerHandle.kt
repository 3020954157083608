/*
 * Exposes a villager entity through the core villager contract, reading identity, profession,
 * location and surroundings from the live entity on each access.
 */
package tj.horner.villagergpt.fabric.platform

import java.util.UUID
import net.minecraft.world.entity.npc.villager.Villager
import net.minecraft.world.entity.npc.villager.VillagerProfession
import tj.horner.villagergpt.core.platform.Position
import tj.horner.villagergpt.core.platform.ReputationBreakdown
import tj.horner.villagergpt.core.platform.VillagerHandle
import tj.horner.villagergpt.core.platform.WorldSnapshot

/**
 * Fabric implementation of the core [VillagerHandle] contract, wrapping a [Villager].
 */
class FabricVillagerHandle(val vanilla: Villager) : VillagerHandle {
    override val id: UUID
        get() = vanilla.uuid

    override val name: String
        get() = vanilla.name.string

    override val isDead: Boolean
        get() = vanilla.isDeadOrDying

    /**
     * Only the path of the profession's registry key is kept, so minecraft:farmer becomes
     * "farmer"; a holder without a key yields "none".
     */
    override val professionId: String
        get() = vanilla.villagerData.profession().unwrapKey()
            .map { it.identifier().path }.orElse("none")

    /**
     * Compares the holder with the NONE profession directly, so this check does not depend on
     * professionId's string fallback.
     */
    override val hasProfession: Boolean
        get() = !vanilla.villagerData.profession().`is`(VillagerProfession.NONE)

    override val position: Position
        get() = vanilla.position().let { Position(dimensionUuid(vanilla.level().dimension()), it.x, it.y, it.z) }

    /**
     * Samples rain, daytime brightness and the biome at the villager's block position at call
     * time; a biome holder without a key gives "unknown".
     */
    override fun worldSnapshot(): WorldSnapshot {
        val world = vanilla.level()
        return WorldSnapshot(
            isRaining = world.isRaining,
            biomeKeyPath = world.getBiome(vanilla.blockPosition()).unwrapKey()
                .map { it.identifier().path }.orElse("unknown"),
            isBright = world.isBrightOutside,
        )
    }

    override fun reputationWith(playerId: UUID): ReputationBreakdown {
        // Reputation is not read from the villager yet; a neutral breakdown is returned.
        return ReputationBreakdown(0, 0, 0, 0, 0)
    }
}
