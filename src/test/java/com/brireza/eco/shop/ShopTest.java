/*
 * Drives the shop, the sell screen and the selling switch through Host console lines, then checks
 * balances, inventories, ShopStock and the files under config/economy. The direct ShopStock and
 * DailySellCap cases pin down the numbers that the screens rely on: the price curves, whole-unit
 * stock taking and the per-day sell record.
 */
package com.brireza.eco.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireza.eco.EconomyConfig;
import com.brireza.eco.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shop screens, the sell screen, the selling switch, reloading, and the price, stock and cap rules. */
class ShopTest {

    @Test
    void shopBuysAndSellsThroughItsScreensAndSumsUpOnClose(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "give alice cobblestone 40", "alice /shop", "alice click 0");   // Building Blocks
        // Cobblestone trades in sets of 16, at 24 to buy a set and 4 to sell one.
        assertTrue(h.run("alice click 1").contains("\"Cobblestone\" | Buy: $24 (16 each) | Sell: $4 (16 each) | You hold: 40"));
        // From 40: Buy gives 56, Sell leaves 40, and Sell All takes the last two full sets and
        // leaves 8, so three sets are sold for 12 in all.
        h.run("alice click 11", "alice click 13", "alice click 15");   // Buy, Sell, Sell All
        assertEquals(8, h.count("alice", "minecraft:cobblestone"));
        assertEquals(15000 - 24 + 3 * 4, h.balance("alice"));
        // The summaries are printed only when the screens close, one line per item and direction.
        String closed = h.run("alice click 18", "alice close");   // Back, then Esc
        assertTrue(closed.contains("[alice] ✔ Bought 1 × 16 Cobblestone at $24 / set   Total: $24"));
        assertTrue(closed.contains("[alice] ✔ Sold 3 × 16 Cobblestone at $12"));
    }

    @Test
    void buyingNeedsMoneySpaceAndStock(@TempDir Path dir) {
        Host h = new Host(dir);
        // With no money the buy is refused; then 2304 dirt, 36 stacks of 64, fills every slot and
        // the item shows as Inventory Full.
        h.run("join bob", "/eco set bob 0", "bob /shop", "bob click 6", "bob click 1");   // Valuables, Iron Ingot
        assertTrue(h.run("bob click 11").contains("[bob] Not enough money to buy another."));
        h.run("give bob dirt 2304");
        assertTrue(h.run("bob /shop", "bob click 6", "bob click 1").contains("\"Inventory Full\""));

        h.run("join alice", "give alice diamond 2", "alice /shop", "alice click 6");
        // Diamonds start with no shop stock, so they show as Out of Stock until a player sells
        // some.
        assertTrue(h.run("alice click 0").contains("\"Out of Stock\""));
        h.run("alice click 15");   // Sell All: the shop now holds 2
        assertEquals(2, ShopStock.get("minecraft:diamond"));
        h.run("alice click 11");
        assertEquals(1, ShopStock.get("minecraft:diamond"));
        assertEquals(1, h.count("alice", "minecraft:diamond"));
    }

    @Test
    void sellScreenPreviewsPaysAndHandsBackLeftovers(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "give alice netherite_ingot 3", "give alice stone 10", "alice /sell", "alice put netherite_ingot 3");
        // The preview refreshes on a tick. Of three netherite ingots, two are paid 16000 together
        // and the third is over the daily limit.
        assertTrue(h.run("tick", "alice look").contains("3x Netherite Ingot → $16,000  (1 over daily limit → $0)"));
        h.run("alice click 53");
        // 15000 plus 16000, and the sell screen stays open after paying.
        assertEquals(31000, h.balance("alice"));
        assertInstanceOf(SellGui.class, h.player("alice").screen);
        h.run("give alice cobblestone 20", "alice put cobblestone 20");   // sold by 16: 4 left over
        assertTrue(h.run("tick", "alice look").contains("20x Cobblestone → $4  (4 over daily limit → $0)"));
        h.run("alice click 53", "alice put stone 4");
        // Closing hands back the unsold items: the four stone return to make 10, while the sold
        // netherite stays gone.
        String closed = h.run("alice close");
        assertTrue(closed.contains("[alice] ✔ Sold 3 Netherite Ingot at $16,000   (1 over daily limit, paid $0)"));
        assertTrue(closed.contains("[alice] ✔ Sold 1 × 16 Cobblestone at $4   (4 over daily limit, paid $0)"));
        // 16000 plus 4, on top of the 15000 start.
        assertTrue(closed.contains("[alice] Total: $16,004   Balance: $31,004"));
        assertEquals(10, h.count("alice", "minecraft:stone"));
        assertEquals(0, h.count("alice", "minecraft:netherite_ingot"));
        h.run("alice /sell", "alice put stone 4", "alice /shop");   // a screen opened over the sell area hands its items back
        assertEquals(10, h.count("alice", "minecraft:stone"));
    }

    @Test
    void sellingSwitchIsForOperatorsSurvivesRestartAndClosesSelling(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.run("join alice", "join bob");
        assertTrue(h.run("bob /shop enable false").contains("[bob] Unknown or incomplete command"));
        // Turning selling off is announced to other players and written to config.json.
        assertTrue(h.run("op alice", "alice /shop enable false").contains("[bob] Selling is temporarily disabled. Check back soon!"));
        assertTrue(Files.readString(dir.resolve("config/economy/config.json")).contains("\"sellingEnabled\": false"));

        // A new server on the same folder reads the switch back as off.
        Host again = new Host(dir);
        assertFalse(EconomyConfig.sellingEnabled());
        again.run("join bob", "give bob stone 5");
        assertTrue(again.run("bob /sell").contains("[bob] Selling is temporarily disabled."));
        assertNull(again.player("bob").screen);
        assertTrue(again.run("bob /shop", "bob click 0", "bob click 0").contains("\"Selling Disabled\""));
        // Buy adds one stone to the five given, while Sell is a barrier and does nothing, so the
        // count is 6.
        again.run("bob click 11", "bob click 13");   // Buy works, Sell is a barrier
        assertEquals(6, again.count("bob", "minecraft:stone"));
        again.run("/shop enable true");
        assertTrue(EconomyConfig.sellingEnabled());
    }

    @Test
    void reloadIsForOperatorsAndDefaultsSeedOnlyAnEmptyFolder(@TempDir Path dir) throws Exception {
        Path shop = Files.createDirectories(dir.resolve("config/economy/shop"));
        // A settings.json alone does not count as a category page, so the eight default pages are
        // still written.
        Files.writeString(shop.resolve("settings.json"), "{}");
        Host h = new Host(dir);
        assertEquals(8, ShopConfig.categories().size());   // settings.json is no category

        Files.writeString(shop.resolve("zz_extra.json"), "{\"category_name\": \"Extra\", \"category_item\": \"minecraft:apple\","
                + " \"items\": [{\"id\": \"minecraft:apple\", \"can_buy\": true, \"buy_price\": 3}]}");
        h.run("join alice");
        assertTrue(h.run("alice /shop reload").contains("[alice] Unknown or incomplete command"));
        // Reload needs operator rights and picks up the new page: 8 plus 1 makes 9.
        assertTrue(h.run("op alice", "alice /shop reload").contains("[alice] Shop config reloaded — 9 categories loaded."));

        try (var pages = Files.list(shop)) {
            for (Path p : pages.toList()) if (!p.endsWith("zz_extra.json")) Files.delete(p);
        }
        // With only the extra page left, no defaults are added and one category loads.
        new Host(dir);
        assertEquals(1, ShopConfig.categories().size());
    }

    @Test
    void scaledPricesWalkDownTheCurveAndStockIsTakenWhole(@TempDir Path dir) {
        new Host(dir);
        ShopConfig.Entry e = new ShopConfig.Entry();
        e.id = "minecraft:emerald";
        e.quantity = 20;
        e.sellPrice = 100;
        e.sellPriceFloor = 20;
        e.sellPriceFloorAt = 80;
        e.buyPrice = 200;
        e.buyPriceFloor = 50;
        e.buyPriceFloorAt = 100;
        // The sell price falls in a straight line from 100 at no stock to the 20 floor at stock
        // 80; at 40, halfway, it is 60, and beyond 80 it stays 20.
        assertEquals(100, ShopStock.unitSellPrice(e, 0));
        assertEquals(60, ShopStock.unitSellPrice(e, 40));
        assertEquals(20, ShopStock.unitSellPrice(e, 500));
        // The buy price runs from 200 at no stock to 50 at stock 100; at 50 it is 125, and beyond
        // 100 it stays 50.
        assertEquals(200, ShopStock.unitBuyPrice(e, 0));
        assertEquals(125, ShopStock.unitBuyPrice(e, 50));
        assertEquals(50, ShopStock.unitBuyPrice(e, 1000));

        ShopStock.add(e.id, 40);
        // With 40 in stock, the first unit of 20 prices at 60 and the second, at stock 60, prices
        // at 40.
        assertEquals(60 + 40, ShopStock.sellTotal(e, 2));   // the second unit is priced after the first's 20 items
        // take is all or nothing: asking 41 from 40 fails and leaves the stock untouched.
        assertFalse(ShopStock.take(e.id, 41));
        assertEquals(40, ShopStock.get(e.id));
        assertTrue(ShopStock.take(e.id, 40));
        assertEquals(0, ShopStock.get(e.id));
    }

    @Test
    void dailySellCapCountsTodayOnly(@TempDir Path dir) throws Exception {
        Host h = new Host(dir);
        h.run("join alice");
        String id = h.player("alice").getUUID().toString();
        ShopConfig.Entry netherite = ShopConfig.sellEntry("minecraft:netherite_ingot");
        // The same record of two netherite sold, dated today once and an old date once.
        for (String date : new String[]{LocalDate.now().toString(), "2000-01-01"}) {
            Files.writeString(dir.resolve("config/economy/sellcap.json"),
                    "{\"" + id + "\": {\"date\": \"" + date + "\", \"sold\": {\"minecraft:netherite_ingot\": 2}}}");
            DailySellCap.load();
            // Today's two use up the cap and leave 0; a record from another day counts as nothing
            // sold, which leaves the full 2.
            assertEquals(date.equals("2000-01-01") ? 2 : 0, DailySellCap.remaining(h.player("alice").getUUID(), netherite));
        }
    }
}
