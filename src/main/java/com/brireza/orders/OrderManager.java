/*
 * Keeps the open buy orders in one static list shared by every caller, guarded by the class lock
 * that each public method takes. load() rebuilds the list from orders.json in the config folder
 * and sets the next id one past the highest loaded id, so it has to run before the first create()
 * or ids could repeat. create() and remove() change the list and rewrite the whole file at once;
 * active() and byId() only read it.
 */
package com.brireza.orders;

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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Open buy orders. Persisted to orders/orders.json beside the deliveries; ids continue after a restart.
 */
public final class OrderManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<Order>>() {}.getType();
    private static final List<Order> ORDERS = new ArrayList<>();
    /**
     * Next id to hand out; load() resets it and only create() advances it.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private OrderManager() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("orders").resolve("orders.json");
    }

    public static synchronized void load() {
        // Cleared first, so a second load replaces the list instead of adding to it.
        ORDERS.clear();
        Path f = file();
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f)) {
                List<Order> loaded = GSON.fromJson(r, LIST_TYPE);
                // Gson returns null for an empty file, which leaves the list empty.
                if (loaded != null) ORDERS.addAll(loaded);
            } catch (Exception e) {
                EconomyMod.LOGGER.error("Failed to load orders.json; kept it as {}", EcoUtil.keepAside(f), e);
            }
        }
        int max = 0;
        for (Order o : ORDERS) if (o.id > max) max = o.id;
        // With no orders max stays 0 and numbering starts at 1; with ids 3 and 7 loaded the next
        // id is 8.
        NEXT_ID.set(max + 1);
        EconomyMod.LOGGER.info("Loaded {} buy order(s).", ORDERS.size());
    }

    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) {
                // Writes the whole list each time; an I/O failure is only logged, and the list in
                // memory stays as it was.
                GSON.toJson(ORDERS, LIST_TYPE, w);
            }
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to save orders.json", e);
        }
    }

    /** The open orders, newest first. */
    public static synchronized List<Order> active() {
        List<Order> out = new ArrayList<>(ORDERS);
        // Reversing the combined comparator puts the latest creation time first and, among equal
        // times, the higher id first.
        out.sort(Comparator.comparingLong((Order o) -> o.created).thenComparingInt(o -> o.id).reversed());
        return out;
    }

    public static synchronized Order byId(int id) {
        for (Order o : ORDERS) if (o.id == id) return o;
        return null;
    }

    /** Opens an order for {@code qty} of the item at {@code pricePerItem} each. The creator pays when it is filled. */
    public static synchronized Order create(ServerPlayer creator, Item item, int qty, long pricePerItem) {
        Order o = new Order(NEXT_ID.getAndIncrement(), creator.getUUID(), creator.getGameProfile().name(),
                EcoUtil.itemId(item), qty, pricePerItem, System.currentTimeMillis());
        ORDERS.add(o);
        save();
        EconomyMod.LOGGER.info("[ORDERS] CREATE: {} ordered {}x{} at ${} each (#{})",
                o.creatorName, qty, o.itemId, pricePerItem, o.id);
        return o;
    }

    public static synchronized void remove(Order order) {
        // Removes the first element equal to the given order; the save runs even when nothing
        // matched.
        ORDERS.remove(order);
        save();
    }
}
