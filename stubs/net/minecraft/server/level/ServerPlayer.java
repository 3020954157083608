// Stand-in for Minecraft's ServerPlayer: a connected player; messages sent to it are printed with its
// name (an item's enchantments, which the game shows on hover, in braces).
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer(Level level, String name, double x, double y, double z) { super(level, name, x, y, z); }

    public void sendSystemMessage(Component message) {
        System.out.println("[to " + getName().getString() + "] " + shown(message));
    }

    private static String shown(Component component) {
        StringBuilder builder = new StringBuilder(component.text());
        if (component.getStyle().hoverEvent() instanceof HoverEvent.ShowItem show && !show.item().enchantments().isEmpty()) {
            builder.append(' ').append(show.item().describeEnchantments());
        }
        component.getSiblings().forEach(sibling -> builder.append(shown(sibling)));
        return builder.toString();
    }
}
