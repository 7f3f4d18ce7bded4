// Stand-in for Minecraft's registry-aware serialization ops (the game is not served by any registry
// reachable here): the delegate's format, read against the server's registries.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) { this.delegate = delegate; }

    /** The stand-in's registries are global (BuiltInRegistries), so only the format is kept. */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        return new RegistryOps<>(delegate);
    }

    @Override
    public T fromJson(JsonElement json) { return delegate.fromJson(json); }

    @Override
    public JsonElement toJson(T value) { return delegate.toJson(value); }
}
