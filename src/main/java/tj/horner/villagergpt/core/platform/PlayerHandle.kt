/*
 * Read-only view of a player: UUID, name, current position and online status.
 */
package tj.horner.villagergpt.core.platform

import java.util.UUID

interface PlayerHandle {
    val id: UUID
    val name: String
    val position: Position
    val isOnline: Boolean
}
