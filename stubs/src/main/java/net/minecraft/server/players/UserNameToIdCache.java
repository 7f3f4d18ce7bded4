// Stand-in for Minecraft's user cache (the game is not served by any registry reachable here): every
// player who joined, by name, kept in usercache.json in the game folder as [{"name", "uuid"}].
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class UserNameToIdCache {
    private final Path file;
    private final Map<String, NameAndId> byName = new LinkedHashMap<>();

    public UserNameToIdCache(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try {
            for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                add(new NameAndId(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString()));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Could not read " + file + ": " + e);
        }
    }

    public Optional<NameAndId> get(String name) { return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT))); }

    public void add(NameAndId player) { byName.put(player.name().toLowerCase(Locale.ROOT), player); }

    public void save() {
        JsonArray a = new JsonArray();
        for (NameAndId p : byName.values()) {
            JsonObject o = new JsonObject();
            // Only name and uuid are written; the game's usercache.json entries also carry an
            // expiresOn date, which this stub neither writes nor reads.
            o.addProperty("name", p.name());
            o.addProperty("uuid", p.id().toString());
            a.add(o);
        }
        try {
            Files.writeString(file, a.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
