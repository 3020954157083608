// Stand-in for Minecraft's Entity: a named thing with an id, a level and a position; a turn is printed
// with its new facing.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Component name;
    private final Level level;
    private Vec3 position;

    public Entity(Level level, String name, double x, double y, double z) {
        this.level = level;
        this.name = Component.literal(name);
        setPos(x, y, z);
    }

    public UUID getUUID() { return uuid; }

    public Component getName() { return name; }

    public Level level() { return level; }

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ())); }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** Eyes are taken to be 1.62 blocks above the feet, a player's height. */
    public Vec3 getEyePosition() { return new Vec3(getX(), getY() + 1.62, getZ()); }

    /** Turns body and head so that the anchor faces the target: yaw 0 looks south (+z), 90 west. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x, dz = target.z - from.z;
        double yRot = Math.toDegrees(Math.atan2(-dx, dz));
        double xRot = Math.toDegrees(Math.atan2(from.y - target.y, Math.sqrt(dx * dx + dz * dz)));
        System.out.printf("[turn] %s to yaw %.0f, pitch %.0f%n", name.getString(), yRot, xRot);
    }
}
