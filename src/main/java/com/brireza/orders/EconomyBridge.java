package com.brireza.orders;

import com.brireza.eco.balance.BalanceManager;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Thin bridge to the economy's public static balance API. */
public final class EconomyBridge {
    private EconomyBridge() {}

    public static long balanceOf(MinecraftServer server, UUID uuid) {
        return BalanceManager.get(uuid);
    }

    /** Deduct — caller must have verified sufficient funds. */
    public static void charge(MinecraftServer server, UUID uuid, long amount) {
        // Adds a negative amount; no balance check happens here.
        BalanceManager.add(uuid, -amount);
    }

    /** Credit the player. */
    public static void pay(ServerPlayer player, long amount) {
        BalanceManager.add(player.getUUID(), amount);
    }

    /**
     * Charging and paying do not save, so callers persist explicitly after their changes.
     */
    public static void persist() {
        BalanceManager.save();
    }
}
