/*
 * Creates, fills, cancels and claims buy orders through Host console lines, then checks
 * OrderManager, the mailbox, balances and inventories, including a reload of the saved orders on a
 * second server.
 */
package com.brireza.orders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireza.eco.Host;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Buy orders: created, filled, cancelled and refused through their screens; /orders claim. */
class OrdersTest {

    @Test
    void ordersAreCreatedFilledAndCancelledThroughTheirScreens(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "join bob", "give alice diamond 1", "give alice barrier 1");
        h.run("alice /orders", "alice click 47", "alice sign 10", "alice sign 100", "alice click 11");   // the held diamond
        h.run("alice hold 2", "alice /orders", "alice click 47", "alice click 48", "alice sign iron ingot",
                "alice click 0", "alice sign 5", "alice sign 20", "alice click 11");   // the picker, with an empty hand
        // active() lists newest first, so the iron order, #2, comes before the diamond order, #1.
        Order iron = OrderManager.active().get(0), diamonds = OrderManager.active().get(1);
        assertEquals("minecraft:iron_ingot", iron.itemId);
        assertEquals(5, iron.totalQty);
        assertEquals(20, iron.pricePerItem);
        assertEquals("minecraft:diamond", diamonds.itemId);
        // The barrier is blocklisted, so ordering it is refused.
        assertTrue(h.run("alice hold 1", "alice /orders", "alice click 47").contains("[alice] That item can't be ordered."));

        h.run("give bob diamond 6");
        String filled = h.run("bob /orders", "bob click 1", "bob click 11");   // Fill max
        assertTrue(filled.contains("[alice] ✉ You have 6 bought item(s) waiting"));
        assertTrue(filled.contains("[alice] bob filled alice's order: 6x Diamond @ $100 each"));
        h.run("give bob diamond 3", "bob /orders", "bob click 1", "bob click 15", "bob sign 2");   // a typed amount
        assertEquals(2, diamonds.remainingQty);
        // Of the 10 diamonds ordered at 100 each, bob fills 6 and then 2, so 800 moves from alice
        // to bob and 2 remain; bob keeps 1 of his 9.
        assertEquals(15000 - 800, h.balance("alice"));
        assertEquals(15000 + 800, h.balance("bob"));
        assertEquals(1, h.count("bob", "minecraft:diamond"));

        h.run("give bob iron_ingot 5", "/eco set alice 50", "bob /orders", "bob click 0");
        // Five iron at 20 cost 100, more than alice's 50, so the fill is refused and bob keeps his
        // iron.
        assertTrue(h.run("bob click 11").contains("[bob] alice can't afford this fill right now."));
        assertEquals(5, h.count("bob", "minecraft:iron_ingot"));
        assertTrue(h.run("alice /orders", "alice click 0 shift").contains("[alice] Cancelled order #2"));
        assertNull(OrderManager.byId(2));

        new Host(dir);
        // The restarted server reloads the partly filled diamond order from orders.json.
        assertEquals(2, OrderManager.byId(1).remainingQty);
    }

    @Test
    void ordersClaimDeliversWhatFitsAndKeepsTheRest(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice");
        assertTrue(h.run("alice /orders claim").contains("[alice] You have no order deliveries waiting."));
        UUID alice = h.player("alice").getUUID();
        MailboxManager.add(alice, "minecraft:diamond", 100);
        // 2240 dirt fills 35 slots, so one stack of 64 diamonds fits and 36 stay in the mailbox.
        h.run("give alice dirt 2240");   // one free slot
        String out = h.run("alice /orders claim");
        assertTrue(out.contains("[alice] ✔ Claimed 64 bought item(s):"));
        assertTrue(out.contains("[alice] ⏳ 36 item(s) still pending"));
        assertEquals(36, MailboxManager.pendingTotal(alice));
    }
}
