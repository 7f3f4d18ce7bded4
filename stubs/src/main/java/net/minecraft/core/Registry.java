// Stand-in for Minecraft's registries (the game is not served by any registry reachable here):
// values under their ids, in registration order.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new HashMap<>();
    private final Identifier defaultId;

    /** {@code defaultId}: what getValue gives for an unknown id (null: nothing). */
    public Registry(String defaultId) { this.defaultId = defaultId == null ? null : Identifier.parse(defaultId); }

    public <V extends T> V register(String id, V value) {
        Identifier key = Identifier.parse(id);
        byId.put(key, value);
        ids.put(value, key);
        return value;
    }

    public Identifier getKey(T value) { return ids.get(value); }

    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
