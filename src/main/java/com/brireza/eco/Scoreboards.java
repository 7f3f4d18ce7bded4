package com.brireza.eco;

import com.brireza.eco.balance.BalanceManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Keeps the "money" objective (titled "Balance") updated for a player. Creates the
 *  objective on first use; the score is the balance clamped to the int range. */
public final class Scoreboards {
    public static final String OBJECTIVE = "money";

    private Scoreboards() {}

    public static void update(ServerPlayer player) {
        Scoreboard sb = player.level().getScoreboard();
        Objective obj = sb.getObjective(OBJECTIVE);
        // The objective is created once per scoreboard with the dummy criterion, so only this code
        // sets its scores. Later calls reuse it.
        if (obj == null) {
            obj = sb.addObjective(OBJECTIVE, ObjectiveCriteria.DUMMY,
                    Component.literal("Balance"), ObjectiveCriteria.RenderType.INTEGER,
                    false, null);
        }
        long bal = BalanceManager.get(player.getUUID());
        // The score is an int, so the balance is clamped to that range. For example, 3,000,000,000
        // shows as 2,147,483,647. The stored balance is unchanged.
        int score = (int) Math.max(Integer.MIN_VALUE, Math.min(bal, Integer.MAX_VALUE));
        sb.getOrCreatePlayerScore(player, obj).set(score);
    }
}
