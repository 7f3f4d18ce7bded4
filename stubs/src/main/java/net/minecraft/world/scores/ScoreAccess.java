// Stand-in for Minecraft's handle on one score (the game is not served by any registry reachable here).
package net.minecraft.world.scores;

public class ScoreAccess {
    private int value;

    public int get() { return value; }

    public void set(int value) { this.value = value; }
}
