package tj.horner.villagergpt.core.platform

import java.util.UUID

/**
 * A villager as the core sees it; the platform reads each value from the live entity.
 */
interface VillagerHandle {
    val id: UUID
    val name: String
    val isDead: Boolean
    val professionId: String
    val hasProfession: Boolean
    val position: Position
    fun worldSnapshot(): WorldSnapshot
    fun reputationWith(playerId: UUID): ReputationBreakdown
}
