// Stand-in for Minecraft's PlayerChatMessage: what a player typed into chat.
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent) {}
