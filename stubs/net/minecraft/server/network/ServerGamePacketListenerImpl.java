// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private boolean acceptingMessages = true;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public boolean isAcceptingMessages() { return acceptingMessages; }

    /**
     * Here this only stops further messages, while the game also sends the reason and closes the
     * connection.
     */
    public void disconnect(Component reason) { acceptingMessages = false; }
}
