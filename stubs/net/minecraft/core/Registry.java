// Stand-in for Minecraft's Registry: entries by id, in registration order, written from the mod's calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, Holder<T>> entries = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new LinkedHashMap<>();

    public Holder<T> register(Identifier id, T value) {
        Holder<T> holder = new Holder<>(new ResourceKey<>(id), value);
        // A duplicate id silently replaces the earlier entry in this stub, whereas the game's
        // registry rejects a duplicate key with an exception.
        entries.put(id, holder);
        keys.put(value, id);
        return holder;
    }

    public Optional<Holder<T>> get(Identifier id) { return Optional.ofNullable(entries.get(id)); }

    public Optional<T> getOptional(Identifier id) { return get(id).map(Holder::value); }

    public boolean containsKey(Identifier id) { return entries.containsKey(id); }

    public Identifier getKey(T value) { return keys.get(value); }

    public Set<Identifier> keySet() { return Collections.unmodifiableSet(entries.keySet()); }
}
