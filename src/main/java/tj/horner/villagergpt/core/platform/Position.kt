/*
 * World-qualified coordinates: the world's UUID plus double-precision x, y and z.
 */
package tj.horner.villagergpt.core.platform

import java.util.UUID

data class Position(val worldId: UUID, val x: Double, val y: Double, val z: Double)
