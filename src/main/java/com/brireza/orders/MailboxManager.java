/*
 * Keeps each buyer's owed items as counts per item id and rewrites a JSON file under the config
 * directory after every change. Items stay here until the player claims them. add accumulates
 * counts, pendingTotal and notifyIfPending report them, and deliver moves whatever fits into the
 * inventory and leaves the rest. The public methods synchronize on the class. If load has not run,
 * the first save overwrites the file with only what was added since.
 */
package com.brireza.orders;

import com.brireza.eco.EconomyMod;
import com.brireza.eco.util.EcoUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Pending deliveries: creator -> (itemId -> quantity).
 * Items bought from an order sit here until the creator runs /orders claim.
 * Persisted to orders/deliveries.json.
 */
public final class MailboxManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TYPE = new TypeToken<Map<UUID, Map<String, Integer>>>() {}.getType();
    /**
     * Both the outer and the inner maps keep insertion order, so the file and the claim messages
     * list players and items in the order they were first added.
     */
    private static final Map<UUID, Map<String, Integer>> BOX = new LinkedHashMap<>();

    private MailboxManager() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("orders").resolve("deliveries.json");
    }

    /**
     * Clearing first means a missing or unreadable file leaves no deliveries rather than stale
     * ones. Entries are taken as read, with no check on counts.
     */
    public static synchronized void load() {
        BOX.clear();
        Path f = file();
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            Map<UUID, Map<String, Integer>> loaded = GSON.fromJson(r, TYPE);
            if (loaded != null) BOX.putAll(loaded);
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to load deliveries.json; kept it as {}", EcoUtil.keepAside(f), e);
        }
        EconomyMod.LOGGER.info("Loaded pending deliveries for {} player(s).", BOX.size());
    }

    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) { GSON.toJson(BOX, TYPE, w); }
        } catch (IOException e) {
            EconomyMod.LOGGER.error("Failed to save deliveries.json", e);
        }
    }

    public static synchronized void add(UUID creator, String itemId, int count) {
        if (count <= 0) return;
        // Counts for the same item merge, e.g. 32 then 16 of minecraft:stone leave 48.
        // Non-positive counts return before the map or the file is touched.
        BOX.computeIfAbsent(creator, k -> new LinkedHashMap<>()).merge(itemId, count, Integer::sum);
        save();
    }

    public static synchronized int pendingTotal(UUID creator) {
        Map<String, Integer> m = BOX.get(creator);
        if (m == null) return 0;
        int t = 0;
        // The sum includes ids that deliver skips because they no longer resolve to an item.
        for (int v : m.values()) t += v;
        return t;
    }

    /**
     * Hand the player all items they have room for; keep (and notify about) the rest.
     * Returns the number of items delivered this call.
     */
    public static synchronized int deliver(ServerPlayer player) {
        Map<String, Integer> m = BOX.get(player.getUUID());
        if (m == null || m.isEmpty()) return 0;

        int deliveredTotal = 0;
        int stillPending = 0;
        boolean changed = false;
        List<Component> deliveredLines = new ArrayList<>();

        Iterator<Map.Entry<String, Integer>> it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> e = it.next();
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(e.getKey()));
            // Skipped entries stay in the map and still count in pendingTotal, but they are not
            // added to stillPending, so the warning below leaves them out.
            if (item == Items.AIR) continue; // no longer in the game: stays pending
            int owed = e.getValue();
            int give = owed;
            // hand out in full stacks; inserting grabs as much as will fit
            while (give > 0) {
                // Each pass offers at most one full stack, e.g. 100 owed of a 64-stack item into
                // an empty inventory go as 64 then 36, and give reaches 0.
                int stackSize = Math.min(give, item.getDefaultMaxStackSize());
                ItemStack stack = new ItemStack(item, stackSize);
                player.getInventory().add(stack);
                // Inventory.add shrinks the offered stack by what it placed. With room for only
                // 10, a stack of 64 comes back as 54, so inserted is 10 and give drops from 100 to
                // 90.
                int inserted = stackSize - stack.getCount();
                // Without this break, a full inventory would keep the loop offering stacks
                // forever.
                if (inserted <= 0) break; // inventory is full
                give -= inserted;
            }
            int deliveredThis = owed - give;
            if (deliveredThis > 0) {
                deliveredTotal += deliveredThis;
                changed = true;
                deliveredLines.add(EcoUtil.plain("  + ", ChatFormatting.GREEN)
                        .append(EcoUtil.plain(deliveredThis + "x ", ChatFormatting.WHITE))
                        .append(EcoUtil.displayName(item).copy()));
            }
            // A fully paid item is removed through the iterator; a partly paid one keeps only the
            // unpaid remainder.
            if (give <= 0) {
                it.remove();
            } else {
                e.setValue(give);
                stillPending += give;
            }
        }
        // Dropping the emptied inner map keeps the player out of the file and lets the early
        // return above fire on the next claim.
        if (m.isEmpty()) BOX.remove(player.getUUID());

        // The save, the menu sync to the client and the messages happen only when something moved;
        // with a full inventory nothing is written and the caller just gets 0.
        if (changed) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            save();
            player.sendSystemMessage(EcoUtil.plain("✔ Claimed " + deliveredTotal + " bought item(s):", ChatFormatting.GREEN));
            for (Component line : deliveredLines) player.sendSystemMessage(line);
            if (stillPending > 0) {
                player.sendSystemMessage(EcoUtil.plain("⏳ " + stillPending + " item(s) still pending — free up inventory space and run /orders claim.",
                        ChatFormatting.YELLOW));
            }
        }
        return deliveredTotal;
    }

    public static synchronized void notifyIfPending(ServerPlayer player) {
        int pending = pendingTotal(player.getUUID());
        if (pending <= 0) return;
        player.sendSystemMessage(EcoUtil.plain("✉ You have " + pending + " bought item(s) waiting — ", ChatFormatting.GOLD)
                .append(EcoUtil.plain("run /orders claim to collect.", ChatFormatting.YELLOW)));
    }
}
