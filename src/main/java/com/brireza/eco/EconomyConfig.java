/*
 * Holds the economy settings as one shared instance that static accessors read and that Gson
 * writes as pretty-printed JSON. load() replaces the instance from the file, writes a default file
 * when none exists, and falls back to defaults on any read or parse error. save() writes whatever
 * get() currently returns. The symbol and disabled-message accessors substitute built-in text when
 * the stored value is null or empty, so a hand-edited file cannot leave them unusable.
 */
package com.brireza.eco;

import com.brireza.eco.util.EcoUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Generic economy settings (not shop-specific) persisted to
 * {@code config/economy/config.json}. Missing fields fall back to defaults on load.
 */
public final class EconomyConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public long startingBalance = 15000L;
    public long dailyRewardAmount = 2000L;
    public int deathPenaltyPercentage = 2;
    public long maxBalance = 0L;
    public String currencySymbol = "$";
    /** Whether players may sell items. */
    public boolean sellingEnabled = true;
    /** Message shown to a player who tries to sell while selling is disabled. */
    public String sellingDisabledMessage = "Selling is temporarily disabled. Check back soon!";

    private static EconomyConfig INSTANCE;

    /**
     * Creates an unsaved default instance if load() has not run yet; load() later swaps in a new
     * object, so a reference kept from here does not see reloaded values.
     */
    public static EconomyConfig get() {
        if (INSTANCE == null) INSTANCE = new EconomyConfig();
        return INSTANCE;
    }

    /** Is selling currently allowed? */
    public static boolean sellingEnabled() {
        return get().sellingEnabled;
    }

    /** Null/empty-safe currency symbol. */
    public static String currencySymbol() {
        String s = get().currencySymbol;
        return (s == null || s.isEmpty()) ? "$" : s;
    }

    /** Null/blank-safe "selling disabled" message. */
    public static String sellingDisabledMessage() {
        String m = get().sellingDisabledMessage;
        return (m == null || m.isBlank()) ? "Selling is temporarily disabled. Check back soon!" : m;
    }

    /** Flip the selling toggle and persist the change immediately. */
    public static void setSellingEnabled(boolean enabled) {
        get().sellingEnabled = enabled;
        save();
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("config.json");
    }

    public static void load() {
        Path f = file();
        if (!Files.exists(f)) {
            INSTANCE = new EconomyConfig();
            save();
            return;
        }
        try (Reader r = Files.newBufferedReader(f)) {
            INSTANCE = GSON.fromJson(r, EconomyConfig.class);
            // Gson returns null for an empty file, so this keeps INSTANCE non-null.
            if (INSTANCE == null) INSTANCE = new EconomyConfig();
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to load economy config.json; using defaults; kept it as {}", EcoUtil.keepAside(f), e);
            INSTANCE = new EconomyConfig();
        }
    }

    public static void save() {
        Path f = file();
        try {
            // Creates config/economy on a fresh install. Failures here or in the write are only
            // logged, so an in-memory change such as setSellingEnabled still takes effect.
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) {
                GSON.toJson(get(), w);
            }
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to save economy config.json", e);
        }
    }
}
