package com.brireza.eco.shop;

import com.brireza.eco.EconomyMod;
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

/**
 * Tracks how many of each daily-capped shop entry a player has sold today
 * ({@link ShopConfig.Entry#dailySellLimit}), persisted to {@code config/economy/sellcap.json}.
 *
 * <p>The counters roll over automatically because every record is keyed to its own date --
 * a stale date is replaced by a fresh, empty day on first touch.
 */
public final class DailySellCap {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final Type TYPE = new TypeToken<Map<UUID, Day>>() {}.getType();

  /** One player's sold counts for a single date. */
  public static class Day {
    /**
     * The empty default never equals a real date, so a record read without a date is rolled over
     * on first touch.
     */
    public String date = "";
    /** Entry id -&gt; units sold on {@link #date}. */
    public Map<String, Integer> sold = new LinkedHashMap<>();
  }

  private static final Map<UUID, Day> DAYS = new LinkedHashMap<>();

  private DailySellCap() {}

  private static Path file() {
    return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("sellcap.json");
  }

  public static synchronized void load() {
    DAYS.clear();
    Path f = file();
    if (!Files.exists(f)) { return; }
    try (Reader r = Files.newBufferedReader(f)) {
      Map<UUID, Day> loaded = GSON.fromJson(r, TYPE);
      if (loaded != null) {
        loaded.forEach((id, d) -> {
          // Null keys and values are skipped, and missing fields are filled in. The rest of the
          // class can then read date and sold without null checks.
          if (id == null || d == null) return;
          if (d.sold == null) d.sold = new LinkedHashMap<>();
          if (d.date == null) d.date = "";
          DAYS.put(id, d);
        });
      }
    } catch (Exception e) {
      // After a failed load the map stays empty, so every player's counts for today start from
      // zero.
      EconomyMod.LOGGER.error("Failed to load sellcap.json; kept it as {}", EcoUtil.keepAside(f), e);
    }
  }

  public static synchronized void save() {
    Path f = file();
    try {
      Files.createDirectories(f.getParent());
      try (Writer w = Files.newBufferedWriter(f)) { GSON.toJson(DAYS, TYPE, w); }
    } catch (Exception e) {
      EconomyMod.LOGGER.error("Failed to save sellcap.json", e);
    }
  }

  /** True when this entry carries a positive daily sell cap. */
  public static boolean limited(ShopConfig.Entry entry) {
    // A limit of 0 or less means the entry is uncapped.
    return entry != null && entry.dailySellLimit > 0;
  }

  /** Today's counters for a player, rolling the day over on first touch. */
  private static Day today(UUID player) {
    String today = LocalDate.now().toString();
    Day d = DAYS.get(player);
    // Replacing the record drops all counts from the earlier date. The new day is only written to
    // disk by the next record() call.
    if (d == null || !today.equals(d.date)) {
      d = new Day();
      d.date = today;
      DAYS.put(player, d);
    }
    return d;
  }

  /** Units of this entry the player has already had paid out today. */
  public static synchronized int used(UUID player, ShopConfig.Entry entry) {
    if (!limited(entry)) { return 0; }
    return today(player).sold.getOrDefault(entry.id, 0);
  }

  /** Units of this entry still payable today (never negative). */
  public static synchronized int remaining(UUID player, ShopConfig.Entry entry) {
    // Uncapped entries report Integer.MAX_VALUE, so Math.min on the caller's side leaves its unit
    // count unchanged.
    if (!limited(entry)) { return Integer.MAX_VALUE; }
    // The clamp covers a limit lowered below what was already sold. With a limit of 10 and 12
    // used, this returns 0, not -2.
    return Math.max(0, entry.dailySellLimit - used(player, entry));
  }

  /** Record {@code units} as paid out today. */
  public static synchronized void record(UUID player, ShopConfig.Entry entry, int units) {
    // Zero or negative units record nothing and skip the save. A batch that is fully over the cap
    // therefore leaves the counter untouched.
    if (!limited(entry) || units <= 0) { return; }
    today(player).sold.merge(entry.id, units, Integer::sum);
    save();
  }
}
