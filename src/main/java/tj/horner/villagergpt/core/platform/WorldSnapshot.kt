package tj.horner.villagergpt.core.platform

/**
 * The villager's surroundings at one moment, for its system prompt.
 */
data class WorldSnapshot(
    val isRaining: Boolean,
    val biomeKeyPath: String,
    val isBright: Boolean,
)
