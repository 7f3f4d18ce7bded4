/*
 * Drives the auction house through Host console lines and also calls AuctionManager, CollectionBox
 * and ItemCodec directly, each test on a fresh folder. Listings made by commands are read back
 * through AuctionManager.view, and cancelled or claimed items pass through the collection box
 * before they reach the inventory.
 */
package com.brireza.eco.auction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireza.eco.Host;
import com.brireza.eco.collection.CollectionBox;
import com.brireza.eco.util.EcoUtil;
import com.brireza.eco.util.ItemCodec;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The auction house screens, /ah sell and /ah claim, and the rules under them. */
class AuctionTest {

    /**
     * The prices of the listings view returns, in its order, so sort, filter and search results
     * compare as plain lists.
     */
    private static List<Long> prices(AuctionManager.Sort sort, String filter, String search) {
        return AuctionManager.view(sort, filter, search).stream().map(l -> l.price).toList();
    }

    @Test
    void auctionHouseListsBuysCancelsAndClaimsThroughItsScreens(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "join bob", "give alice diamond 2", "alice /ah", "alice click 50");   // Sell held item
        // Two diamonds for 1500: the seller ends at 16500, and the buyer ends at 13500 holding
        // both.
        assertTrue(h.run("alice sign $1,500").contains("[bob] alice listed 2x Diamond on the auction house for $1,500"));
        String bought = h.run("bob /ah", "bob click 0", "bob click 11");   // the listing, then Buy
        assertTrue(bought.contains("[bob] Bought Diamond for $1,500"));
        assertTrue(bought.contains("[alice] bob bought your Diamond for $1,500"));
        assertEquals(16500, h.balance("alice"));
        assertEquals(13500, h.balance("bob"));
        assertEquals(2, h.count("bob", "minecraft:diamond"));

        h.run("give bob oak_log 5", "bob hold 1", "bob /ah sell 10", "bob /ah");
        assertTrue(h.run("bob click 0", "bob click 0 shift").contains("[bob] Listing cancelled"));   // a plain click does nothing
        // A cancelled listing's item goes to the collection box, not straight back into the
        // inventory.
        assertEquals(1, CollectionBox.pendingCount(h.player("bob").getUUID()));
        assertTrue(h.run("bob click 51").contains("[bob] ✔ Collected 1 item stack(s) from the auction house."));
        assertEquals(5, h.count("bob", "minecraft:oak_log"));
    }

    @Test
    void ahSellListsTheHeldItem(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "join bob");
        assertTrue(h.run("alice /ah sell 7").contains("[alice] Hold the item you want to sell in your main hand."));
        // A price of 0 is refused by the command's argument check before any listing is made.
        assertTrue(h.run("give alice stone 5", "alice /ah sell 0").contains("[alice] Integer must not be less than 1, found 0"));
        assertTrue(h.run("alice /ah sell 7").contains("[bob] alice listed 5x Stone on the auction house for $7"));
        // The whole held stack is listed, which leaves the main hand empty.
        assertTrue(h.player("alice").getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertEquals(List.of(7L), prices(AuctionManager.Sort.NEWEST, "", ""));
    }

    @Test
    void ahClaimDeliversWhatFitsAndKeepsTheRest(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join bob");
        assertTrue(h.run("bob /ah claim").contains("[bob] Your auction collection box is empty."));
        UUID bob = h.player("bob").getUUID();
        CollectionBox.add(bob, new ItemStack(EcoUtil.item("minecraft:diamond"), 40));
        CollectionBox.add(bob, new ItemStack(EcoUtil.item("minecraft:emerald"), 3));
        // 2240 dirt is 35 full stacks of 64, which leaves one of the 36 slots free; the 40
        // diamonds take it and the emeralds have no room.
        h.run("give bob dirt 2240");   // one free slot: the diamonds fit, the emeralds stay boxed
        assertTrue(h.run("bob /ah claim").contains("[bob] ✔ Collected 1 item stack(s) from the auction house. 1 left"));
        assertEquals(40, h.count("bob", "minecraft:diamond"));
        assertEquals(0, h.count("bob", "minecraft:emerald"));
        assertEquals(1, CollectionBox.pendingCount(bob));
    }

    @Test
    void viewFiltersByCategorySearchesByNameAndSortsByPrice(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "give alice diamond 1", "give alice oak_log 1", "give alice emerald 1",
                "alice /ah sell 500", "alice hold 1", "alice /ah sell 5", "alice hold 2", "alice /ah sell 50");
        assertEquals(List.of(5L, 50L, 500L), prices(AuctionManager.Sort.PRICE_ASC, "", ""));
        // A null filter and search give the same result as empty strings.
        assertEquals(List.of(500L, 50L, 5L), prices(AuctionManager.Sort.PRICE_DESC, null, null));
        // The category match ignores case, and a category with no listings gives an empty list.
        assertEquals(List.of(500L), prices(AuctionManager.Sort.PRICE_ASC, "valuables", ""));
        assertEquals(List.of(), prices(AuctionManager.Sort.PRICE_ASC, "Other", ""));
        // Search trims spaces and ignores case, so " OAK " finds the oak log.
        assertEquals(List.of(5L), prices(AuctionManager.Sort.PRICE_ASC, "", " OAK "));
    }

    @Test
    void buyAndCancelRefuseWhatTheyMust(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "join bob", "give alice diamond 1", "alice /ah sell 500");
        ServerPlayer alice = h.player("alice"), bob = h.player("bob");
        int id = AuctionManager.view(null, "", "").get(0).id;
        // A seller can't buy their own listing, and only the seller can cancel it.
        assertFalse(AuctionManager.buy(alice, id));
        assertFalse(AuctionManager.cancel(bob, id));
        h.run("/eco set bob 499");
        // 499 is one short of the 500 price, and an id one past the listing is refused as well;
        // neither changes the balance or the listings.
        assertFalse(AuctionManager.buy(bob, id));
        assertFalse(AuctionManager.buy(bob, id + 1));
        assertEquals(499, h.balance("bob"));
        assertEquals(1, AuctionManager.view(null, "", "").size());
        assertTrue(AuctionManager.cancel(alice, id));
        // Once cancelled, the listing can no longer be bought.
        assertFalse(AuctionManager.buy(bob, id));
    }

    @Test
    void itemCodecRoundTripsComponentsAndRefusesBadInput(@TempDir Path dir) {
        new Host(dir);
        ItemStack potion = ItemCodec.fromDefinition("minecraft:potion",
                JsonParser.parseString("{\"minecraft:potion_contents\": {\"potion\": \"minecraft:strength\"}}"));
        // The potion component survives encoding, decoding gives an equal stack, and encoding that
        // again gives the same text.
        String json = ItemCodec.encode(potion);
        assertTrue(json.contains("minecraft:strength"));
        ItemStack back = ItemCodec.decode(json);
        assertTrue(ItemStack.isSameItemSameComponents(potion, back));
        assertEquals(json, ItemCodec.encode(back));
        // An unknown item id and malformed JSON both decode to an empty stack.
        assertTrue(ItemCodec.decode("{\"id\": \"minecraft:nope\", \"count\": 1}").isEmpty());
        assertTrue(ItemCodec.decode("{not json").isEmpty());
    }
}
