// Stand-in for Minecraft's scoreboard (the game is not served by any registry reachable here): objectives
// by name, and each player's score in each, kept in memory for the server's run.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<Objective, Map<String, ScoreAccess>> scores = new HashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /** {@code numberFormat}: how the score is shown; the stand-in shows no sidebar, so it is not kept. */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, Object numberFormat) {
        Objective o = new Objective(name, criteria, displayName, renderType);
        objectives.put(name, o);
        return o;
    }

    public ScoreAccess getOrCreatePlayerScore(ServerPlayer player, Objective objective) {
        return scores.computeIfAbsent(objective, k -> new HashMap<>())
                .computeIfAbsent(player.getGameProfile().name(), k -> new ScoreAccess());
    }

    /** The player's score, or null when there is none (the console's "score" line). */
    public ScoreAccess getPlayerScore(String player, Objective objective) {
        Map<String, ScoreAccess> m = scores.get(objective);
        return m == null ? null : m.get(player);
    }
}
