/*
 * Exposes a server-side player through the core player contract, with every property read live
 * from the wrapped player.
 */
package tj.horner.villagergpt.fabric.platform

import java.util.UUID
import net.minecraft.server.level.ServerPlayer
import tj.horner.villagergpt.core.platform.PlayerHandle
import tj.horner.villagergpt.core.platform.Position

/**
 * Fabric implementation of the core [PlayerHandle] contract, wrapping a [ServerPlayer].
 */
class FabricPlayerHandle(val vanilla: ServerPlayer) : PlayerHandle {
    override val id: UUID
        get() = vanilla.uuid

    override val name: String
        get() = vanilla.name.string

    /**
     * Online means the player's network connection still accepts messages.
     */
    override val isOnline: Boolean
        get() = vanilla.connection.isAcceptingMessages

    /**
     * Exact double coordinates are tagged with an identifier derived from the player's current
     * dimension key.
     */
    override val position: Position
        get() = vanilla.position().let { Position(dimensionUuid(vanilla.level().dimension()), it.x, it.y, it.z) }
}
