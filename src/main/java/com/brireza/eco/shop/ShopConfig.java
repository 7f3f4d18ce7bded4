/*
 * Reads shop categories from json files in the config dir's economy/shop folder, one category per
 * file, into a static list and a map from item id to category name. load() clears both, writes the
 * bundled defaults when no category file exists, then parses files in sorted path order, so a
 * category's list index follows that order. Lookups synchronize on the class as load() does, but
 * categories() returns the live list itself.
 */
package com.brireza.eco.shop;

import com.brireza.eco.EconomyMod;
import com.brireza.eco.util.ItemCodec;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.ItemStack;

/** Loads shop categories from a directory of json files. Each file is one category. */
public final class ShopConfig {
    private ShopConfig() {}

    private static final Gson GSON = new Gson();
    private static final List<Category> CATEGORIES = new ArrayList<>();
    /**
     * Maps an item id to the name of the first loaded category that lists it; loadCategory fills
     * it with putIfAbsent.
     */
    private static final Map<String, String> ITEM_CATEGORY = new HashMap<>();

    // The default shop pages bundled in the jar. Written to the config dir whenever it holds
    // no category files; existing files are never overwritten.
    private static final String[] DEFAULT_CATEGORIES = {
            "buildingblocks", "netherandend", "pvp", "raids", "redstone", "terracotta", "valuables", "wood"
    };

    /**
     * One shop entry as parsed by Gson; the snake_case keys map through SerializedName, and keys
     * missing from the json leave the field initialisers below in place.
     */
    public static class Entry {
        public String id;
        @SerializedName("can_buy") public boolean canBuy;
        @SerializedName("can_sell") public boolean canSell;
        public int quantity = 1;
        @SerializedName("buy_price") public long buyPrice;
        @SerializedName("sell_price") public long sellPrice;
        @SerializedName("daily_sell_limit") public int dailySellLimit = 0;
        @SerializedName("stock_backed") public boolean stockBacked = false;
        @SerializedName("sell_price_floor") public long sellPriceFloor = 0;
        @SerializedName("sell_price_floor_at") public long sellPriceFloorAt = 0;
        @SerializedName("buy_price_floor") public long buyPriceFloor = 0;
        @SerializedName("buy_price_floor_at") public long buyPriceFloorAt = 0;
        public JsonObject components;

        /**
         * Builds the display stack from the id plus the optional components object.
         */
        public ItemStack displayStack() { return ItemCodec.fromDefinition(id, components); }
    }

    public static class Category {
        @SerializedName("category_name") public String name;
        @SerializedName("category_item") public String icon;
        public List<Entry> items = new ArrayList<>();
    }

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("shop");
    }

    /**
     * Clearing first makes a reload replace the data rather than add to it; if listing fails,
     * whatever was parsed before the failure stays loaded.
     */
    public static synchronized void load() {
        CATEGORIES.clear();
        ITEM_CATEGORY.clear();
        Path dir = dir();
        try {
            Files.createDirectories(dir);
            // Seed the default categories when there is no category json at all.
            if (isEmptyOfJson(dir)) extractDefaults(dir);
            try (Stream<Path> files = Files.list(dir)) {
                // Sorting by path fixes the category order, and the screens use that order as the
                // category index.
                files.filter(p -> p.toString().endsWith(".json"))
                        .filter(p -> !p.getFileName().toString().equals("settings.json")) // not a category
                        .sorted()
                        .forEach(ShopConfig::loadCategory);
            }
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to load shop config", e);
        }
        EconomyMod.LOGGER.info("Loaded {} shop categor(ies).", CATEGORIES.size());
    }

    /** True when there are no shop *category* json files (settings.json is not a category). */
    private static boolean isEmptyOfJson(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            // Only category json counts, so a folder holding just settings.json still receives the
            // defaults.
            return files.noneMatch(p -> p.toString().endsWith(".json")
                    && !p.getFileName().toString().equals("settings.json"));
        }
    }

    /** Copies the bundled default category files into the (empty) shop dir. */
    private static void extractDefaults(Path dest) {
        int written = 0;
        for (String name : DEFAULT_CATEGORIES) {
            String resource = "/default_shop/" + name + ".json";
            try (InputStream in = ShopConfig.class.getResourceAsStream(resource)) {
                // A missing bundled resource is logged and skipped, so written can end up below
                // the number of default names.
                if (in == null) { EconomyMod.LOGGER.warn("Bundled default shop file missing: {}", resource); continue; }
                // Files.copy without options throws if the target already exists, so an existing
                // file is left untouched and only a warning is logged.
                Files.copy(in, dest.resolve(name + ".json"));
                written++;
            } catch (Exception e) {
                EconomyMod.LOGGER.warn("Could not write default shop file {}", resource, e);
            }
        }
        EconomyMod.LOGGER.info("Wrote {} default shop categor(ies) to {}.", written, dest);
    }

    private static void loadCategory(Path p) {
        try (Reader r = Files.newBufferedReader(p)) {
            Category c = GSON.fromJson(r, Category.class);
            // A file that parses to null or has no category_name is skipped without a log entry.
            if (c == null || c.name == null) return;
            if (c.items == null) c.items = new ArrayList<>();
            CATEGORIES.add(c);
            // Entries without an id stay in the category but go unmapped; an id found in several
            // categories keeps the first one in file order.
            for (Entry e : c.items) if (e.id != null) ITEM_CATEGORY.putIfAbsent(e.id, c.name);
        } catch (Exception e) {
            EconomyMod.LOGGER.warn("Failed to parse shop file {}", p, e);
        }
    }

    public static synchronized List<Category> categories() { return CATEGORIES; }

    public static synchronized Category category(int index) {
        // An out-of-range index gives null, which ShopCategoryGui turns into a redirect to the
        // category list.
        return index >= 0 && index < CATEGORIES.size() ? CATEGORIES.get(index) : null;
    }

    /** Category name for an item id, or "Other". */
    public static synchronized String categoryOf(String itemId) {
        return ITEM_CATEGORY.getOrDefault(itemId, "Other");
    }

    /** The first config entry that sells the given item id, or null if none. */
    public static synchronized Entry sellEntry(String itemId) {
        for (Category c : CATEGORIES)
            for (Entry e : c.items)
                if (e.canSell && itemId.equals(e.id)) return e;
        return null;
    }
}
