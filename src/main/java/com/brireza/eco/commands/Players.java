package com.brireza.eco.commands;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

/** Resolving a player name to a UUID, shared by the commands. */
public final class Players {

    private Players() {}

    /**
     * Resolve a name to a UUID: an online player first, then the server's name-to-id cache, and on an
     * offline-mode server the name-derived offline UUID. Returns {@code null} if none applies.
     */
    public static UUID resolve(MinecraftServer server, String name) {
        // An online player wins, without touching the name cache.
        ServerPlayer online = server.getPlayerList().getPlayer(name);
        if (online != null) return online.getUUID();
        try {
            // A cache failure is swallowed, so the lookup falls through to the offline-mode rule.
            Optional<NameAndId> cached = server.services().nameToIdCache().get(name);
            if (cached.isPresent()) return cached.get().id();
        } catch (Exception ignored) {
        }
        // Offline-mode ids are the type-3 UUID of "OfflinePlayer:" + name, as offline-mode servers
        // assign them. The name is case-sensitive, so "Steve" and "steve" give different ids.
        if (!server.usesAuthentication()) {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name)
                    .getBytes(StandardCharsets.UTF_8));
        }
        return null; // unknown name in online mode — don't create a phantom account
    }
}
