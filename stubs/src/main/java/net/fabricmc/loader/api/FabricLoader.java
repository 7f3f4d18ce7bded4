// Stand-in for the Fabric loader (not served by any registry reachable here): the running server's game
// folder, and the mods found by their fabric.mod.json, whose main entrypoints it runs once per JVM.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir;
    private boolean modsInitialized;

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** The host's part: points the loader at a starting server's game folder, and the first time runs the mods' main entrypoints. */
    public void load(Path gameDir) {
        this.gameDir = gameDir;
        if (modsInitialized) return;
        modsInitialized = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject()
                            .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                        ((ModInitializer) Class.forName(e.getAsString(), true, loader)
                                .getDeclaredConstructor().newInstance()).onInitialize();
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }
}
