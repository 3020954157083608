// Stand-in for Minecraft's CommandBuildContext: registries for command arguments (the mod ignores it).
package net.minecraft.commands;

public interface CommandBuildContext {}
