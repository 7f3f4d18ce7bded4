/*
 * Pays a configured amount into a player's balance once per calendar day, remembering each
 * player's last claim as a date string in a map keyed by UUID. The map is filled by load from a
 * JSON file under the loader's config directory and written back by save. tryGrant checks that
 * map, stamps today's date, saves, and only then credits the balance. Every public method holds
 * the class lock, so the map is never touched by two of them at once.
 */
package com.brireza.eco.daily;

import com.brireza.eco.EconomyConfig;
import com.brireza.eco.EconomyMod;
import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.util.EcoUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/**
 * Pays each player a daily reward at most once per (real) day. A daily reward amount of 0
 * or less disables it. Last-claim dates are persisted to {@code config/economy/daily.json}.
 */
public final class DailyRewardManager {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final Type TYPE = new TypeToken<Map<UUID, String>>() {}.getType();
  /**
   * Values are LocalDate.toString() strings in yyyy-MM-dd form; a missing key means the player has
   * never claimed.
   */
  private static final Map<UUID, String> LAST_CLAIM = new LinkedHashMap<>();

  private DailyRewardManager() {}

  private static Path file() {
    return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("daily.json");
  }

  public static synchronized void load() {
    // Clearing first means a missing or unreadable file leaves an empty map, so every player can
    // claim again.
    LAST_CLAIM.clear();
    Path f = file();
    if (!Files.exists(f)) { return; }
    try (Reader r = Files.newBufferedReader(f)) {
      Map<UUID, String> loaded = GSON.fromJson(r, TYPE);
      // Gson returns null for an empty file, which would make putAll throw.
      if (loaded != null) { LAST_CLAIM.putAll(loaded); }
    } catch (Exception e) {
      EconomyMod.LOGGER.error("Failed to load daily.json; kept it as {}", EcoUtil.keepAside(f), e);
    }
  }

  public static synchronized void save() {
    Path f = file();
    try {
      Files.createDirectories(f.getParent());
      // The whole map is rewritten each time; on failure it is only logged and the in-memory dates
      // stay in place.
      try (Writer w = Files.newBufferedWriter(f)) { GSON.toJson(LAST_CLAIM, TYPE, w); }
    } catch (Exception e) {
      EconomyMod.LOGGER.error("Failed to save daily.json", e);
    }
  }

  /** Grant the daily reward if it has not been paid today yet. */
  public static synchronized void tryGrant(ServerPlayer player) {
    long amount = EconomyConfig.get().dailyRewardAmount;
    if (amount <= 0) { return; }
    // Uses the server's default time zone, so a new claim becomes possible at the server's local
    // midnight.
    String today = LocalDate.now().toString();
    UUID id = player.getUUID();
    if (today.equals(LAST_CLAIM.get(id))) { return; }
    // The date is stored and saved before paying, so a second call on the same day stops at the
    // equality check above.
    LAST_CLAIM.put(id, today);
    save();
    BalanceManager.add(id, amount);
    EconomyMod.LOGGER.info("[DAILY]: {} claimed ${} daily reward", player.getGameProfile().name(), amount);
    player.sendSystemMessage(EcoUtil.plain(
      "Daily reward: +" + EcoUtil.money(amount) + "!", ChatFormatting.GOLD));
  }
}
