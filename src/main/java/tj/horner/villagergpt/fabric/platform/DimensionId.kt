package tj.horner.villagergpt.fabric.platform

import java.util.UUID
import net.minecraft.resources.ResourceKey
import net.minecraft.world.level.Level

/**
 * Deterministic dimension -> UUID mapping: each dimension is identified by a name-based UUID
 * of its identifier.
 */
fun dimensionUuid(dimension: ResourceKey<Level>): UUID = UUID.nameUUIDFromBytes(dimension.identifier().toString().toByteArray())
