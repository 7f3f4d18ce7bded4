/*
 * Runs a server-wide auction house. Listings live in one in-memory list that only synchronized
 * static methods touch, and the whole list is rewritten to economy/auction.json in the config
 * directory after every change. listHeldItem takes the item from a player's main hand and stores
 * it as an encoded copy. buy moves the price from buyer to seller through BalanceManager and
 * delivers the item, sending any overflow to the CollectionBox, while cancel sends the item back
 * to the seller's CollectionBox. view returns filtered and sorted snapshots for browsing, and load
 * must run first because it rebuilds the list and resets the id counter.
 */
package com.brireza.eco.auction;

import com.brireza.eco.EconomyMod;
import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.collection.CollectionBox;
import com.brireza.eco.shop.ShopConfig;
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
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import static com.brireza.eco.util.EcoUtil.plain;

public final class AuctionManager {

    /** Sort orders for the browse view. */
    public enum Sort { NEWEST, PRICE_ASC, PRICE_DESC }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<Listing>>() {}.getType();
    /**
     * Shared by every action; all reads and writes happen inside synchronized static methods, so
     * the class object is the lock guarding it.
     */
    private static final List<Listing> LISTINGS = new ArrayList<>();
    /**
     * Next id to hand out; load resets it to one past the highest stored id, so stored ids 3, 7
     * and 5 give 8, and an empty or missing file gives 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private AuctionManager() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("economy").resolve("auction.json");
    }

    public static synchronized void load() {
        // Cleared first so a reload replaces the list instead of appending to it; if the file is
        // absent or fails to parse, the list stays empty.
        LISTINGS.clear();
        Path f = file();
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f)) {
                List<Listing> loaded = GSON.fromJson(r, LIST_TYPE);
                if (loaded != null) LISTINGS.addAll(loaded);
            } catch (Exception e) {
                EconomyMod.LOGGER.error("Failed to load auction.json; kept it as {}", EcoUtil.keepAside(f), e);
            }
        }
        int max = 0;
        for (Listing l : LISTINGS) if (l.id > max) max = l.id;
        NEXT_ID.set(max + 1);
        EconomyMod.LOGGER.info("Loaded {} auction listing(s).", LISTINGS.size());
    }

    /**
     * Rewrites the whole file from the current list; a failed write is only logged, so memory and
     * disk can differ until the next successful save.
     */
    public static synchronized void save() {
        Path f = file();
        try {
            Files.createDirectories(f.getParent());
            try (Writer w = Files.newBufferedWriter(f)) {
                GSON.toJson(LISTINGS, LIST_TYPE, w);
            }
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to save auction.json", e);
        }
    }

    /**
     * Linear scan that returns null when no listing has the id, which buy and cancel treat as a
     * listing that is already gone.
     */
    public static synchronized Listing byId(int id) {
        for (Listing l : LISTINGS) if (l.id == id) return l;
        return null;
    }

    /** Filtered + sorted view of current listings. {@code categoryFilter} null/empty = all categories. */
    public static synchronized List<Listing> view(Sort sort, String categoryFilter, String search) {
        List<Listing> out = new ArrayList<>();
        // Search is a case-insensitive substring match on the displayed item name; a null or blank
        // search matches every listing.
        String q = search == null ? "" : search.toLowerCase(Locale.ROOT).trim();
        for (Listing l : LISTINGS) {
            ItemStack s = l.stack();
            // Listings whose stored item decodes to an empty stack are left out of the view.
            if (s.isEmpty()) continue;
            if (categoryFilter != null && !categoryFilter.isEmpty()) {
                // The category is looked up in ShopConfig by the item's registry id and compared
                // ignoring case, so a filter of "Ores" matches a category "ores".
                String cat = ShopConfig.categoryOf(BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
                if (!cat.equalsIgnoreCase(categoryFilter)) continue;
            }
            if (!q.isEmpty() && !s.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(l);
        }
        // A null sort falls back to NEWEST, which puts the latest creation time first.
        switch (sort == null ? Sort.NEWEST : sort) {
            case PRICE_ASC -> out.sort(Comparator.comparingLong(l -> l.price));
            // The explicit (Listing l) type is needed because the lambda has no target type once
            // .reversed() is chained onto it.
            case PRICE_DESC -> out.sort(Comparator.comparingLong((Listing l) -> l.price).reversed());
            default -> out.sort(Comparator.comparingLong((Listing l) -> l.created).reversed());
        }
        return out;
    }

    // --- actions -----------------------------------------------------------

    /** Hands the item in the seller's main hand to the auction house. No listing fee. */
    public static synchronized void listHeldItem(ServerPlayer player, long price) {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty()) {
            player.sendSystemMessage(plain("Hold the item you want to sell in your main hand.", ChatFormatting.RED));
            return;
        }
        if (price <= 0) {
            player.sendSystemMessage(plain("Price must be positive.", ChatFormatting.RED));
            return;
        }
        ItemStack toList = held.copy();
        String json = ItemCodec.encode(toList);
        // Nothing has been taken from the player yet, so an item that can't be encoded stays in
        // their hand.
        if (json == null) {
            player.sendSystemMessage(plain("That item can't be listed.", ChatFormatting.RED));
            return;
        }
        // The hand is emptied only after encoding succeeds; the copy in toList keeps the count and
        // name for the messages below.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // getAndIncrement gives each listing a fresh id between saves; created holds wall-clock
        // millis, which the NEWEST sort orders by.
        Listing l = new Listing(NEXT_ID.getAndIncrement(), player.getUUID(),
                player.getGameProfile().name(), json, price, System.currentTimeMillis());
        LISTINGS.add(l);
        save();

        player.sendSystemMessage(plain("Listed ", ChatFormatting.GREEN)
                .append(plain(toList.getCount() + "x ", ChatFormatting.WHITE))
                .append(toList.getHoverName().copy())
                .append(plain(" for " + EcoUtil.money(price), ChatFormatting.GOLD)));
        EcoUtil.broadcast(player.level().getServer(),
                plain(player.getGameProfile().name(), ChatFormatting.AQUA)
                        .append(plain(" listed ", ChatFormatting.YELLOW))
                        .append(plain(toList.getCount() + "x ", ChatFormatting.WHITE))
                        .append(toList.getHoverName().copy())
                        .append(plain(" on the auction house for " + EcoUtil.money(price), ChatFormatting.GOLD)));
    }

    /** Buys a listing. Returns true on success. The item is delivered automatically. */
    public static synchronized boolean buy(ServerPlayer buyer, int id) {
        Listing l = byId(id);
        if (l == null) {
            buyer.sendSystemMessage(plain("That listing is gone.", ChatFormatting.RED));
            return false;
        }
        if (l.seller.equals(buyer.getUUID())) {
            buyer.sendSystemMessage(plain("That's your own listing — cancel it instead.", ChatFormatting.RED));
            return false;
        }
        // A buyer with no stored account counts as having a zero balance.
        if (!BalanceManager.has(buyer.getUUID(), l.price)) {
            buyer.sendSystemMessage(plain("You can't afford " + EcoUtil.money(l.price) + ".", ChatFormatting.RED));
            return false;
        }

        // Copied because stack() returns a cached stack shared with the listing, and the inventory
        // insertion below shrinks whatever stack it is given.
        ItemStack stack = l.stack().copy();
        // Count and name are read now because Inventory.add reduces the stack's count by the
        // amount it stores.
        int soldCount = stack.getCount();
        String soldName = stack.getHoverName().getString();

        // The listing is removed and saved before any money moves, so the same id cannot be bought
        // again.
        LISTINGS.remove(l);
        save();

        // Both sides go through BalanceManager.add, which clamps to zero and to the configured
        // cap: with a cap of 1000, a seller holding 900 who sells for 200 ends at 1000.
        BalanceManager.add(buyer.getUUID(), -l.price);
        BalanceManager.add(l.seller, l.price);      // seller receives the full price, no cut
        // Auto-deliver the purchase, but route anything that doesn't fit
        // to the collection box so it can't be lost.
        buyer.getInventory().add(stack);
        // Whatever Inventory.add could not place stays in stack and goes to the collection box; a
        // stack that was fully stored is now empty and is skipped.
        if (!stack.isEmpty()) CollectionBox.add(buyer.getUUID(), stack);
        buyer.getInventory().setChanged();
        // Pushes the inventory change to the buyer's open menu so the client shows it.
        buyer.containerMenu.broadcastChanges();

        // Audit trail: who bought what, for how much, and from whom.
        EconomyMod.LOGGER.info("[AH] BUY: {} bought {}x{} for ${} from {}",
                buyer.getGameProfile().name(), soldCount, soldName, l.price, l.sellerName);

        // l.stack() is still the uncopied cached stack, so its name is intact after the copy was
        // inserted.
        buyer.sendSystemMessage(plain("Bought ", ChatFormatting.GREEN).append(l.stack().getHoverName().copy())
                .append(plain(" for " + EcoUtil.money(l.price), ChatFormatting.GRAY)));
        // The seller gets a message only while online; their balance is credited either way.
        ServerPlayer seller = buyer.level().getServer().getPlayerList().getPlayer(l.seller);
        if (seller != null) {
            seller.sendSystemMessage(plain(buyer.getGameProfile().name() + " bought your ", ChatFormatting.GREEN)
                    .append(l.stack().getHoverName().copy())
                    .append(plain(" for " + EcoUtil.money(l.price), ChatFormatting.GOLD)));
        }
        return true;
    }

    /** Seller reclaims their own listing — the item goes to their collection box. */
    public static synchronized boolean cancel(ServerPlayer seller, int id) {
        Listing l = byId(id);
        // An unknown id returns false without telling the player, unlike buy.
        if (l == null) return false;
        if (!l.seller.equals(seller.getUUID())) {
            seller.sendSystemMessage(plain("That isn't your listing.", ChatFormatting.RED));
            return false;
        }
        LISTINGS.remove(l);
        save();
        // A copy is sent so the listing's cached stack is not handed out.
        CollectionBox.add(seller.getUUID(), l.stack().copy());
        seller.sendSystemMessage(plain("Listing cancelled — item sent to your collection box (/ah claim).",
                ChatFormatting.YELLOW));
        return true;
    }
}
