/*
 * Keeps a per-owner queue of item stacks, each encoded to a string by ItemCodec, in one static map
 * that every public method reads or changes under the class lock. load replaces the map from a
 * JSON file in the config directory. add, give and claim write the whole map back through save
 * after they change it. give puts items straight into a player's inventory and queues only the
 * leftover. claim walks the queue in order, removing entries that fit and stopping at the first
 * one that only partly fits; counts reported are entries, not items.
 */
package com.brireza.eco.collection;

import com.brireza.eco.EconomyMod;
import com.brireza.eco.util.EcoUtil;
import com.brireza.eco.util.ItemCodec;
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
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Items waiting to be collected by an auction-house participant, stored as encoded stacks per owner.
 * Persisted to {@code config/economy/collection.json}.
 */
public final class CollectionBox {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TYPE = new TypeToken<Map<UUID, List<String>>>() {}.getType();

    /**
     * Insertion order is kept, so the saved file lists owners in the order they were put into the
     * map.
     */
    private static final Map<UUID, List<String>> BOX = new LinkedHashMap<>();

    private CollectionBox() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("collection.json");
    }

    public static synchronized void load() {
        // Cleared first so a reload with a missing or unreadable file leaves an empty box instead
        // of mixing old and new entries.
        BOX.clear();
        Path f = file();
        if (!Files.exists(f)) return;
        try (Reader r = Files.newBufferedReader(f)) {
            Map<UUID, List<String>> loaded = GSON.fromJson(r, TYPE);
            // Gson yields null for an empty file, and this check keeps putAll from failing on it.
            if (loaded != null) BOX.putAll(loaded);
        } catch (Exception e) {
            // After a parse failure the box stays empty because it was already cleared, and the
            // log reports the path returned by EcoUtil.keepAside.
            EconomyMod.LOGGER.error("Failed to load collection.json; kept it as {}", EcoUtil.keepAside(f), e);
        }
    }

    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) {
                // The whole map is rewritten on every save, using the declared UUID-to-list type
                // for the keys and values.
                GSON.toJson(BOX, TYPE, w);
            }
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to save collection.json", e);
        }
    }

    public static synchronized void add(UUID owner, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        String json = ItemCodec.encode(stack);
        // When encoding yields null, nothing is queued and nothing is saved.
        if (json == null) return;
        BOX.computeIfAbsent(owner, k -> new ArrayList<>()).add(json);
        save();
    }

    /**
     * Give {@code count} items of the template, split into stacks no larger than the item's default
     * max stack size. Whatever doesn't fit in the inventory goes to the collection box.
     */
    public static synchronized void give(ServerPlayer player, ItemStack template, int count) {
        // The floor of 1 keeps n above zero so the loop always ends. For example, 130 items with a
        // max of 64 go out as stacks of 64, 64 and 2, and a count of 0 or less gives nothing.
        int max = Math.max(1, template.getItem().getDefaultMaxStackSize());
        int remaining = count;
        while (remaining > 0) {
            int n = Math.min(remaining, max);
            // Each chunk is a fresh copy, so the template's own count is never changed.
            ItemStack stack = template.copy();
            stack.setCount(n);
            // Inventory.add takes what fits and leaves the remainder in `stack`.
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                // add encodes the leftover and saves, so a full inventory causes one box entry and
                // one file write per chunk.
                add(player.getUUID(), stack);
            }
            // The whole chunk is subtracted even when part of it went to the box, because that
            // part is now owed through the box.
            remaining -= n;
        }
        // These two calls push the changed inventory to the player's open menu so the client sees
        // the new items.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    public static synchronized int pendingCount(UUID owner) {
        List<String> l = BOX.get(owner);
        return l == null ? 0 : l.size();
    }

    /** /ah claim — collect everything owed; returns how many box entries were delivered. */
    public static synchronized int claim(ServerPlayer player) {
        List<String> l = BOX.get(player.getUUID());
        if (l == null || l.isEmpty()) return 0;
        int delivered = 0;
        ListIterator<String> it = l.listIterator();
        while (it.hasNext()) {
            ItemStack stack = ItemCodec.decode(it.next());
            // An entry that decodes to an empty stack is removed without counting as delivered.
            if (stack.isEmpty()) { it.remove(); continue; }   // undecodable — drop the entry
            player.getInventory().add(stack);
            if (stack.isEmpty()) { it.remove(); delivered++; }  // fully delivered
            else {             // partial — inventory full, the rest stays boxed
                String rest = ItemCodec.encode(stack);
                // The partly delivered entry is replaced in place by the smaller remainder and
                // saved at once, so it stays first in the queue. If re-encoding yields null, the
                // entry keeps its old contents. The break leaves later entries alone because the
                // inventory is full.
                if (rest != null) { it.set(rest); save(); }
                break;
            }
        }
        // Dropping the empty list keeps owners with nothing queued out of pendingCount and the
        // saved file.
        if (l.isEmpty()) BOX.remove(player.getUUID());
        // With three entries where the first fits and the second only partly fits, delivered is 1
        // and left is 2. When only undecodable entries were dropped, no save or message happens
        // here.
        if (delivered > 0) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
            save();
            int left = pendingCount(player.getUUID());
            player.sendSystemMessage(EcoUtil.plain("✔ Collected " + delivered + " item stack(s) from the auction house."
                    + (left > 0 ? " " + left + " left — free space and /ah claim." : ""),
                    left > 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN));
        }
        return delivered;
    }

    /**
     * Counts queued entries, not individual items.
     */
    public static synchronized void notifyIfPending(ServerPlayer player) {
        int n = pendingCount(player.getUUID());
        if (n > 0) {
            player.sendSystemMessage(EcoUtil.plain(
                    "📦 You have " + n + " auction item stack(s) waiting — /ah claim.", ChatFormatting.GOLD));
        }
    }
}
