// Stand-in for Fabric Loader's FabricLoader: where mods keep their config files.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path configDir = Path.of("config");

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return configDir; }

    /** Stand-in's own: the host (or a test) says where the game directory's config folder is. */
    public void setConfigDir(Path configDir) { this.configDir = configDir; }
}
