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
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Live finite-shop stock: itemId -> units available. {@code stock.json}.
 *
 * <p>Used only when {@code stockBacked} is set on the entry, which makes the shop finite:
 * player buys draw from this number, player sells add to it. When false the shop is unlimited.
 */
public final class ShopStock {
    /**
     * A LinkedHashMap keeps item order stable between saves. Entries hold only positive counts:
     * load drops the rest and take removes an item once it reaches zero.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TYPE = new TypeToken<Map<String, Long>>() {}.getType();
    private static final Map<String, Long> STOCK = new LinkedHashMap<>();

    private ShopStock() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("stock.json");
    }

    /**
     * Clearing first means a reload does not keep items that are no longer in the file.
     */
    public static synchronized void load() {
        STOCK.clear();
        Path f = file();
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            Map<String, Long> loaded = GSON.fromJson(r, TYPE);
            // Null ids, null counts and counts of zero or less are dropped, so get reports 0 for
            // them.
            if (loaded != null) loaded.forEach((id, n) -> { if (id != null && n != null && n > 0) STOCK.put(id, n); });
        } catch (Exception e) {
            // Nothing is put until the whole file has parsed, so a bad file leaves stock empty.
            // Moving it aside stops the next save from overwriting it.
            EconomyMod.LOGGER.error("Failed to load stock.json; kept it as {}", EcoUtil.keepAside(f), e);
        }
    }

    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) { GSON.toJson(STOCK, TYPE, w); }
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to save stock.json", e);
        }
    }

    /** Whether this shop entry participates in the finite-stock system. */
    public static boolean backed(ShopConfig.Entry entry) {
        return entry != null && entry.stockBacked;
    }

    /** Units currently in stock for {@code itemId} (0 if none recorded). */
    public static synchronized long get(String itemId) {
        return STOCK.getOrDefault(itemId, 0L);
    }

    /** Add units to an item's stock and save. */
    public static synchronized void add(String itemId, long items) {
        if (itemId == null || items <= 0) return;
        // Adds to any existing count; an absent item starts from the given amount.
        STOCK.merge(itemId, items, Long::sum);
        save();
    }

    // ---- sell-price scaling: the villager pays less for an item the more of it already sits in stock ----

    /** Whether this entry's sell price is dynamic (has a floor) rather than flat. */
    public static boolean scaled(ShopConfig.Entry entry) {
        return entry != null && entry.sellPriceFloor > 0 && entry.sellPriceFloorAt > 0;
    }

    /**
     * Unit sell price at a given current {@code stock}: the full {@code sellPrice} when empty,
     * stepping down linearly and bottoming out at {@code sellPriceFloor} once stock reaches
     * {@code sellPriceFloorAt}. Flat entries always return {@code sellPrice}.
     */
    public static long unitSellPrice(ShopConfig.Entry entry, long stock) {
        if (entry == null) return 0;
        if (!scaled(entry)) return entry.sellPrice;
        long at = entry.sellPriceFloorAt;
        // Clamps stock into [0, at], so negative stock prices like empty stock and anything past
        // at prices like at.
        long s = Math.max(0, Math.min(stock, at));
        // Multiplies before dividing so integer division truncates only once. E.g. sellPrice 100,
        // floor 20, at 50, stock 25: 100 - 80*25/50 = 60.
        long price = entry.sellPrice - (entry.sellPrice - entry.sellPriceFloor) * s / at;
        // Keeps the result from going below the floor, also when the floor is set above sellPrice.
        return Math.max(entry.sellPriceFloor, price);
    }

    /** Unit sell price for {@code entry} at the item's current live stock. */
    public static synchronized long currentSellPrice(ShopConfig.Entry entry) {
        return unitSellPrice(entry, entry == null ? 0 : get(entry.id));
    }

    /**
     * Total payout for selling {@code units} of {@code entry} RIGHT NOW, where each successive
     * unit is valued at the price implied by the stock after the units before it were added —
     * so a big sell walks down the curve. Each unit adds the entry's {@code quantity} items;
     * flat entries are simply {@code sellPrice * units}.
     */
    public static synchronized long sellTotal(ShopConfig.Entry entry, int units) {
        if (entry == null || units <= 0) return 0;
        if (!scaled(entry)) return entry.sellPrice * units;
        // Reads stock without changing it. The payout is a quote, and the sold items are recorded
        // separately through add.
        long stock = get(entry.id);
        // A quantity of zero or less counts as 1, so stock still advances per unit.
        int per = Math.max(1, entry.quantity);   // items per traded unit
        long total = 0;
        // Runs once per unit. E.g. price 100, floor 20, at 50, quantity 10, stock 0, 3 units: 100
        // + 84 + 68 = 252.
        for (int i = 0; i < units; i++) {
            total += unitSellPrice(entry, stock);
            stock += per;
        }
        return total;
    }

    // ---- buy-price scaling: the shop charges MORE once its stock of an item runs low/empty ----

    /** Whether this entry's buy price rises as its finite stock depletes (has a buy floor). */
    public static boolean buyScaled(ShopConfig.Entry entry) {
        return entry != null && entry.buyPriceFloor > 0 && entry.buyPriceFloorAt > 0;
    }

    /**
     * Unit buy price at a given current {@code stock}: the full {@code buyPrice} when the shop's
     * stock is empty, stepping down linearly toward {@code buyPriceFloor} as stock rises, reaching
     * the cheap floor (and beyond, clamped) at {@code buyPriceFloorAt} units in stock — so a dry
     * shop charges the high end and a well-stocked one the low end. Flat entries always return
     * {@code buyPrice}.
     */
    public static long unitBuyPrice(ShopConfig.Entry entry, long stock) {
        if (entry == null) return 0;
        if (!buyScaled(entry)) return entry.buyPrice;
        long at = entry.buyPriceFloorAt;
        long s = Math.max(0, Math.min(stock, at));
        // Same curve as the sell side. E.g. buyPrice 200, floor 50, at 100, stock 40: 200 -
        // 150*40/100 = 140.
        long price = entry.buyPrice - (entry.buyPrice - entry.buyPriceFloor) * s / at;
        return Math.max(entry.buyPriceFloor, price);
    }

    /** Unit buy price for {@code entry} at the item's current live stock. */
    public static synchronized long currentBuyPrice(ShopConfig.Entry entry) {
        return unitBuyPrice(entry, entry == null ? 0 : get(entry.id));
    }

    /**
     * Draw {@code items} units from an item's stock (player buys). Returns false WITHOUT
     * decrementing if it can't cover the whole amount. No-op success for a null id or a
     * non-positive amount.
     */
    public static synchronized boolean take(String itemId, long items) {
        if (itemId == null || items <= 0) return true;
        long held = STOCK.getOrDefault(itemId, 0L);
        // All or nothing: a partial amount is never drawn.
        if (held < items) return false;
        // Removing at zero keeps the rule that only positive counts are stored.
        if (held == items) STOCK.remove(itemId); else STOCK.put(itemId, held - items);
        save();
        return true;
    }

}
