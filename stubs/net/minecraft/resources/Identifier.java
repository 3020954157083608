// Stand-in for Minecraft's Identifier (namespace:path), written from the mod's calls.
package net.minecraft.resources;

import java.util.Objects;

public final class Identifier {
    private final String namespace;
    private final String path;

    public Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "namespace:path" ("minecraft" when no namespace is given); null when malformed. */
    public static Identifier tryParse(String id) {
        int colon = id.indexOf(':');
        // A leading colon, as in ":stone", gives an empty namespace and so null here, while the
        // game's parser falls back to the default namespace for it.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new Identifier(namespace, path);
    }

    public static Identifier parse(String id) {
        Identifier identifier = tryParse(id);
        if (identifier == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        return identifier;
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier o && o.namespace.equals(namespace) && o.path.equals(path);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
