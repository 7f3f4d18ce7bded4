// Stand-in for Minecraft's world (the game is not served by any registry reachable here): what the mod
// reaches through a player's level: the server, its scoreboard and its features.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel {
    private final MinecraftServer server;
    private final Scoreboard scoreboard = new Scoreboard();
    private final FeatureFlagSet features = new FeatureFlagSet();

    public ServerLevel(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public FeatureFlagSet enabledFeatures() { return features; }
}
