/*
 * Builds the set of items players may place buy orders for, grouped by category, and answers
 * category, search and membership queries from it. build loads an editable blocklist, regenerates
 * the creative-tab contents and fills both structures; if that yields nothing, it falls back to
 * the whole item registry. Queries made before the first build see empty lists.
 */
package com.brireza.orders;

import com.brireza.eco.EconomyMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Builds the buyable-item catalog from the game's own creative inventory tabs (Minecraft-style). */
public final class OrderItemCatalog {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type SET_TYPE = new TypeToken<Set<String>>() {}.getType();

    /**
     * Keyed by each tab's display string, in tab order.
     */
    private static final Map<String, List<Item>> BY_CATEGORY = new LinkedHashMap<>();
    /**
     * Holds every listable item once, in first-seen order.
     */
    private static final List<Item> ALL = new ArrayList<>();

    /** Items that can never be part of a buy order. */
    private static final Set<String> BLOCKLIST = new LinkedHashSet<>();

    private OrderItemCatalog() {}

    private static Path blocklistFile() {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("economy").resolve("order_items_blocklist.json");
    }

    /**
     * Built-in ids used when no usable blocklist file exists; an id that matches no item key never
     * filters anything.
     */
    private static Set<String> defaultBlocklist() {
        Set<String> s = new LinkedHashSet<>();
        for (String id : new String[]{
                // unobtainable / special natural blocks
                "minecraft:bedrock", "minecraft:budding_amethyst", "minecraft:reinforced_deepslate",
                "minecraft:end_portal_frame", "minecraft:spawner", "minecraft:trial_spawner",
                "minecraft:vault", "minecraft:petrified_oak_slab", "minecraft:dragon_egg",
                // infested variants
                "minecraft:infested_stone", "minecraft:infested_cobblestone", "minecraft:infested_stone_bricks",
                "minecraft:infested_mossy_stone_bricks", "minecraft:infested_cracked_stone_bricks",
                "minecraft:infested_chiseled_stone_bricks", "minecraft:infested_deepslate",
                // internal / functional blocks (creative-only)
                "minecraft:barrier", "minecraft:light", "minecraft:structure_void",
                "minecraft:structure_block", "minecraft:jigsaw", "minecraft:command_block",
                "minecraft:chain_command_block", "minecraft:repeating_command_block",
                "minecraft:command_block_minecart", "minecraft:debug_stick", "minecraft:knowledge_book",
                // world modifications / transient blocks
                "minecraft:farmland", "minecraft:dirt_path", "minecraft:frosted_ice",
                "minecraft:nether_portal", "minecraft:end_portal", "minecraft:end_gateway",
                "minecraft:moving_piston", "minecraft:water", "minecraft:lava", "minecraft:tall_seagrass",
                "minecraft:bubble_column", "minecraft:fire", "minecraft:soul_fire", "minecraft:powder_snow"}) {
            s.add(id);
        }
        return s;
    }

    /**
     * A missing file, a read error, a null result or an empty set all end with the defaults in
     * memory and written to the file, so a file holding [] or unparseable text is replaced.
     */
    private static void loadBlocklist() {
        BLOCKLIST.clear();
        Path f = blocklistFile();
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f)) {
                Set<String> loaded = GSON.fromJson(r, SET_TYPE);
                if (loaded != null) BLOCKLIST.addAll(loaded);
            } catch (Exception e) {
                EconomyMod.LOGGER.warn("Failed to read order_items_blocklist.json; using defaults", e);
            }
        }
        if (BLOCKLIST.isEmpty()) {
            BLOCKLIST.addAll(defaultBlocklist());
            // write the default file so it's discoverable and editable
            try {
                Files.createDirectories(f.getParent());
                try (Writer w = Files.newBufferedWriter(f)) { GSON.toJson(BLOCKLIST, SET_TYPE, w); }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Both structures are cleared and the blocklist reloaded before the scan, so a rebuild
     * replaces the catalog rather than extending it, and the filter uses the current blocklist.
     */
    public static synchronized void build(MinecraftServer server) {
        BY_CATEGORY.clear();
        ALL.clear();
        loadBlocklist();
        try {
            // Force every creative tab's contents to be generated for THIS server's enabled features.
            CreativeModeTabs.tryRebuildTabContents(
                    server.overworld().enabledFeatures(), true, server.registryAccess());

            // Tracked across all tabs, so ALL gets each item once even when several tabs repeat
            // it.
            Set<Item> seenAll = new LinkedHashSet<>();
            for (CreativeModeTab group : CreativeModeTabs.allTabs()) {
                // Only tabs of type CATEGORY become categories; every other tab type is skipped.
                if (group.getType() != CreativeModeTab.Type.CATEGORY) continue;
                Identifier gid = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(group);
                String path = gid == null ? "" : gid.getPath();
                // skip the op-only creative tabs and spawn eggs (not obtainable by players)
                if (path.equals("op_blocks") || path.equals("spawn_eggs")) continue;

                // De-dupe by item: each item appears once per category and once overall.
                List<Item> items = new ArrayList<>();
                Set<Item> seen = new LinkedHashSet<>();
                for (ItemStack stack : group.getDisplayItems()) {
                    Item it = stack.getItem();
                    if (it == Items.AIR) continue;
                    String id = BuiltInRegistries.ITEM.getKey(it).toString();
                    // Blocklisted items are kept out of both the category and ALL, so isListable
                    // rejects them as well.
                    if (BLOCKLIST.contains(id)) continue;   // never listable
                    if (seen.add(it)) items.add(it);
                    if (seenAll.add(it)) ALL.add(it);
                }
                if (items.isEmpty()) continue; // skip tabs with nothing listable
                String name = group.getDisplayName().getString();
                // Tabs with the same display name share one list, with the later tab's items
                // appended.
                BY_CATEGORY.computeIfAbsent(name, k -> new ArrayList<>()).addAll(items);
            }
        } catch (Exception e) {
            // An exception partway through keeps whatever was gathered; the fallback runs only if
            // ALL is still empty.
            EconomyMod.LOGGER.error("Failed to build order item catalog", e);
        }
        if (ALL.isEmpty()) {
            // Server-side creative-tab generation came up empty; fall back to the full item registry
            // (minus spawn eggs and blocklisted items) so buyers still have everything to choose from.
            EconomyMod.LOGGER.warn("Creative tabs empty server-side; using registry fallback for order items.");
            List<Item> items = new ArrayList<>();
            for (Item it : BuiltInRegistries.ITEM) {
                if (it == Items.AIR) continue;
                String id = BuiltInRegistries.ITEM.getKey(it).toString();
                // Without tab data, spawn eggs are recognised only by their id suffix.
                if (id.endsWith("_spawn_egg") || BLOCKLIST.contains(id)) continue;
                items.add(it);
                ALL.add(it);
            }
            if (!items.isEmpty()) BY_CATEGORY.put("All Items", items);
        }
        EconomyMod.LOGGER.info("Order item catalog: {} items across {} categories.", ALL.size(), BY_CATEGORY.size());
    }

    public static synchronized List<String> categories() {
        return new ArrayList<>(BY_CATEGORY.keySet());
    }

    public static synchronized List<Item> items(String category, String search) {
        // A null or empty category means all items, and an unknown category name also falls back
        // to all items rather than none.
        List<Item> base = (category == null || category.isEmpty()) ? ALL : BY_CATEGORY.getOrDefault(category, ALL);
        String q = search == null ? "" : search.toLowerCase(Locale.ROOT).trim();
        // Both branches return a copy, so callers may change the result without touching the
        // catalog.
        if (q.isEmpty()) return new ArrayList<>(base);
        List<Item> out = new ArrayList<>();
        for (Item it : base) {
            // Case-insensitive substring test on the display name: with English names, a search of
            // '  Oak ' becomes 'oak' and matches Oak Planks and Dark Oak Log.
            if (new ItemStack(it).getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) out.add(it);
        }
        return out;
    }

    /** Whether an item is listable in buy orders (used to validate order creation). */
    public static synchronized boolean isListable(Item item) {
        // A linear scan of ALL, so before build has run nothing is listable.
        return ALL.contains(item);
    }
}
