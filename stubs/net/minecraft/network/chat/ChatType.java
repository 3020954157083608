// Stand-in for Minecraft's ChatType: how a chat message is decorated (the mod ignores it).
package net.minecraft.network.chat;

public final class ChatType {
    public record Bound(String name) {}

    private ChatType() {}
}
