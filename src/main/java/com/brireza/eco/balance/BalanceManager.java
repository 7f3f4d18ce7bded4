/*
 * Keeps every player's balance in memory keyed by UUID, rewrites the whole map to
 * economy/balances.json in the config directory after each change, and ranks accounts for a
 * leaderboard. set and add clamp values to zero and to an optional maximum from EconomyConfig. A
 * second map of display names is filled from the server's usercache.json at load and by
 * updateName, and is never written by save. Each public method runs under the class lock.
 */
package com.brireza.eco.balance;

import com.brireza.eco.EconomyConfig;
import com.brireza.eco.EconomyMod;
import com.brireza.eco.util.EcoUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public final class BalanceManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<UUID, Long>>() {}.getType();

    /**
     * LinkedHashMap keeps insertion order, which fixes the order of the saved file and the order
     * of tied entries on the leaderboard.
     */
    private static final Map<UUID, Long> BAL = new LinkedHashMap<>();
    /** UUID -> last known player name (seeded from the server's usercache for pre-existing players). */
    private static final Map<UUID, String> NAMES = new LinkedHashMap<>();

    private BalanceManager() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("balances.json");
    }

    private static Path userCache() {
        return FabricLoader.getInstance().getGameDir().resolve("usercache.json");
    }

    public static synchronized void load() {
        // Only balances are cleared; names gathered earlier stay and are overwritten by usercache
        // entries.
        BAL.clear();
        Path f = file();
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f)) {
                Map<UUID, Long> loaded = GSON.fromJson(r, MAP_TYPE);
                if (loaded != null) BAL.putAll(loaded);
            } catch (Exception e) {
                EconomyMod.LOGGER.error("Failed to load balances.json; kept it as {}", EcoUtil.keepAside(f), e);
            }
            EconomyMod.LOGGER.info("Loaded {} balance(s).", BAL.size());
        } else {
            EconomyMod.LOGGER.info("No balances.json yet — starting a fresh economy.");
        }
        // Runs even when balances.json is absent or failed to parse.
        seedNames();
    }

    /** Seed player names from the vanilla usercache so known players show a name. Best-effort. */
    private static void seedNames() {
        Path uc = userCache();
        if (!Files.exists(uc)) return;
        try (Reader r = Files.newBufferedReader(uc)) {
            JsonElement root = JsonParser.parseReader(r);
            // Anything other than a JSON array is ignored; each entry has its own try, so an entry
            // missing its uuid or name is skipped without losing the rest.
            if (!root.isJsonArray()) return;
            for (JsonElement e : root.getAsJsonArray()) {
                try {
                    JsonObject o = e.getAsJsonObject();
                    UUID id = UUID.fromString(o.get("uuid").getAsString());
                    NAMES.put(id, o.get("name").getAsString());
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            EconomyMod.LOGGER.warn("Could not read usercache.json for balance names", e);
        }
    }

    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) {
                GSON.toJson(BAL, MAP_TYPE, w);
            }
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to save balances.json", e);
        }
    }

    /** Give a brand-new account the configured starting balance, once. */
    public static synchronized void ensureAccount(UUID uuid) {
        // Only an absent key triggers the grant, so a player later brought down to zero doesn't
        // get it again; the starting balance is stored as configured, without clamping.
        if (!BAL.containsKey(uuid)) {
            BAL.put(uuid, EconomyConfig.get().startingBalance);
            save();
        }
    }

    public static synchronized long get(UUID uuid) {
        return BAL.getOrDefault(uuid, 0L);
    }

    public static synchronized boolean has(UUID uuid, long amount) {
        // With no account, has(uuid, 0) is true and any positive amount is false.
        return get(uuid) >= amount;
    }

    /**
     * Negative values become 0, and a maxBalance of 0 or less means no cap; with a cap of 1000,
     * 1500 becomes 1000 and -20 becomes 0.
     */
    private static long clamp(long v) {
        if (v < 0) v = 0;
        long max = EconomyConfig.get().maxBalance;
        if (max > 0 && v > max) v = max;
        return v;
    }

    public static synchronized void set(UUID uuid, long amount) {
        BAL.put(uuid, clamp(amount));
        save();
    }

    /** Adds (or subtracts, with a negative delta) to the balance; returns the new value. */
    public static synchronized long add(UUID uuid, long delta) {
        // Overdrafts are cut off rather than rejected: a balance of 50 with delta -80 gives -30,
        // which is clamped to 0, so callers like buy check has first.
        long v = clamp(get(uuid) + delta);
        BAL.put(uuid, v);
        save();
        return v;
    }

    // --- names ---------------------------------------------------------------

    /** Remember a player's current name. */
    public static synchronized void updateName(UUID uuid, String name) {
        if (name != null) NAMES.put(uuid, name);
    }

    /** A player's last known name, or a short UUID prefix if we have never seen them. */
    public static synchronized String nameOf(UUID uuid) {
        // Falls back to the first eight characters of the UUID string, which is its first
        // hyphen-free group.
        return NAMES.getOrDefault(uuid, uuid.toString().substring(0, 8));
    }

    // --- leaderboard ---------------------------------------------------------

    public record Entry(UUID uuid, String name, long balance) {}

    /** Top {@code n} accounts by balance, richest first (all accounts if {@code n} &lt;= 0). */
    public static synchronized List<Entry> top(int n) {
        List<Entry> all = new ArrayList<>();
        for (Map.Entry<UUID, Long> e : BAL.entrySet()) {
            all.add(new Entry(e.getKey(), nameOf(e.getKey()), e.getValue()));
        }
        // The sort is stable, so equal balances keep the map's insertion order.
        all.sort(Comparator.comparingLong(Entry::balance).reversed());
        // subList is a view of this freshly built list; five accounts with n of 3 give the three
        // richest, and n of zero or less returns all of them.
        if (n > 0 && all.size() > n) return all.subList(0, n);
        return all;
    }

    /** Number of accounts with a stored balance. */
    public static synchronized int accountCount() {
        return BAL.size();
    }
}
