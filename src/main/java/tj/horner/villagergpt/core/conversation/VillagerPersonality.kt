package tj.horner.villagergpt.core.conversation

/**
 * A personality a villager can be given, as listed in the settings file.
 */
data class VillagerPersonality(
    val name: String,
    val description: String,
)
