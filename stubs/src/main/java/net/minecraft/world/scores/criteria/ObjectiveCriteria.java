// Stand-in for Minecraft's scoreboard criteria (the game is not served by any registry reachable here).
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {
    /** Scores that only commands and mods change. */
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    public enum RenderType { INTEGER }

    private ObjectiveCriteria() {}
}
