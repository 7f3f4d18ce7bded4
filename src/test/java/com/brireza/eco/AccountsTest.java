/*
 * Starts a server with the mod on a temporary folder for each test and drives it with console
 * lines through Host, then checks the printed lines, balances and files. Some state is static and
 * lives for the whole JVM, so names are kept apart between tests. A second Host on the same folder
 * rereads what the first one saved, which is how the restart cases are checked.
 */
package com.brireza.eco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brireza.eco.collection.CollectionBox;
import com.brireza.orders.MailboxManager;
import com.brireza.orders.OrderItemCatalog;
import com.brireza.orders.OrderManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server start, joining, balances, payments, admin money, the death penalty and the score. */
class AccountsTest {

    /**
     * A fresh folder gets a config with a 15000 starting balance and selling on, eight shop
     * category pages, and a blocklist naming the barrier, which the catalog then refuses while
     * gold ingots stay listable.
     */
    @Test
    void startWritesDefaultsAndBuildsTheOrderCatalog(@TempDir Path dir) throws Exception {
        new Host(dir);
        Path eco = dir.resolve("config/economy");
        JsonObject cfg = JsonParser.parseString(Files.readString(eco.resolve("config.json"))).getAsJsonObject();
        assertEquals(15000, cfg.get("startingBalance").getAsLong());
        assertTrue(cfg.get("sellingEnabled").getAsBoolean());
        try (Stream<Path> pages = Files.list(eco.resolve("shop"))) {
            assertEquals(8, pages.count());
        }
        assertTrue(Files.readString(eco.resolve("order_items_blocklist.json")).contains("minecraft:barrier"));
        assertTrue(OrderItemCatalog.isListable(Items.GOLD_INGOT));
        assertFalse(OrderItemCatalog.isListable(Items.BARRIER));
    }

    @Test
    void unreadableDataFilesAreKeptAsideNotSavedOver(@TempDir Path dir) throws Exception {
        // The same text goes into all four files, so each kept copy can be compared with it
        // exactly.
        String broken = "[{\"id\": 1, \"seller\": ";   // cut off mid-write
        List<Path> files = Stream.of("economy/balances.json", "economy/auction.json", "orders/orders.json",
                "orders/deliveries.json").map(f -> dir.resolve("config").resolve(f)).toList();
        for (Path f : files) {
            Files.createDirectories(f.getParent());
            Files.writeString(f, broken);
        }
        Host h = new Host(dir);
        h.run("join fern", "give fern stone 1", "fern /ah sell 5");   // saves the balances and the auction house
        // Orders and deliveries are saved directly because none of the commands above writes them.
        OrderManager.save();
        MailboxManager.save();
        for (Path f : files) {
            try (Stream<Path> kept = Files.list(f.getParent())) {
                // Each unreadable file must still exist under its own name plus ".broken-" and a
                // suffix, holding the original text, and the saves above must not have written
                // over it.
                String prefix = f.getFileName() + ".broken-";
                assertEquals(broken, Files.readString(kept.filter(k -> k.getFileName().toString().startsWith(prefix))
                        .findFirst().orElseThrow()));
            }
        }
    }

    @Test
    void joinOpensTheAccountOnceAndSendsTheNoticesLater(@TempDir Path dir) {
        Host h = new Host(dir);   // a name no other test uses: the mod's login queue lives as long as the JVM
        h.run("join dana");
        assertEquals(15000, h.balance("dana"));
        assertTrue(h.run("score dana").contains("dana money = 15000"));
        // The daily reward arrives on the sixtieth tick: 59 ticks print nothing and one more
        // prints it.
        assertFalse(h.run("tick 59").contains("Daily reward"));
        assertTrue(h.run("tick").contains("[dana] Daily reward: +$2,000!"));
        UUID dana = h.player("dana").getUUID();
        MailboxManager.add(dana, "minecraft:diamond", 3);
        CollectionBox.add(dana, new ItemStack(Items.GOLD_INGOT));

        // The second server reads back the saved balance: the 15000 start plus the 2000 reward
        // gives 17000.
        Host again = new Host(dir);
        assertTrue(again.run("/baltop").contains("#1 dana — $17,000"));
        again.run("join dana");
        // Rejoining here pays no second reward, but it announces the three mailed diamonds and the
        // one boxed gold ingot.
        String later = again.run("tick 60");
        assertFalse(later.contains("Daily reward"));
        assertTrue(later.contains("[dana] ✉ You have 3 bought item(s) waiting"));
        assertTrue(later.contains("[dana] 📦 You have 1 auction item stack(s) waiting"));
        assertEquals(17000, again.balance("dana"));
    }

    @Test
    void balanceShowsOwnAndOthersAndRefusesUnknownNamesOnline(@TempDir Path dir) {
        // In online mode, names that no Minecraft account owns are refused by both /balance and
        // /eco.
        Host h = new Host(dir, true);
        String out = h.run("join alice", "join bob", "/eco give bob 5",
                "alice /bal", "alice /money", "alice /balance bob", "alice /balance nobody", "/eco give nobody 5");
        assertTrue(out.contains("[alice] Balance: $15,000"));
        assertTrue(out.contains("[alice] bob's balance: $15,005"));
        assertTrue(out.contains("[alice] Unknown player \"nobody\" — no such Minecraft account."));
        assertTrue(out.contains("[Server] Unknown player \"nobody\". On an online-mode server"));
    }

    @Test
    void baltopListsTheTenRichestFirst(@TempDir Path dir) {
        Host h = new Host(dir);
        assertTrue(h.run("/baltop").contains("[Server] No accounts yet."));
        // Twelve accounts, p0 to p11, with balances 0 to 11000; only the top ten, p11 down to p2,
        // should be listed.
        for (int i = 0; i <= 11; i++) h.run("join p" + i, "/eco set p" + i + " " + 1000 * i);
        String out = h.run("/baltop");
        assertTrue(out.contains("[Server] 🏆 #1 p11 — $11,000"));
        assertTrue(out.contains("[Server] #10 p2 — $2,000"));
        // "p1 —" does not match inside "p11 —", so this checks that p1 is left out.
        assertFalse(out.contains("p1 —"));
        assertTrue(out.indexOf("p11 —") < out.indexOf("p10 —"));
    }

    @Test
    void payMovesMoneyOnConfirmAndChecksAgain(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "join bob");
        assertTrue(h.run("alice /pay alice 5").contains("[alice] You can't pay yourself."));
        assertTrue(h.run("alice /pay bob 20000").contains("[alice] You don't have $20,000."));
        assertTrue(h.run("alice /pay ghost 5").contains("[alice] No player was found"));
        // /pay only opens a confirmation; clicking slot 11 carries it out.
        String paid = h.run("alice /pay bob 250", "alice click 11");
        assertTrue(paid.contains("[alice] Paid $250 to bob"));
        assertTrue(paid.contains("[bob] Received $250 from alice"));
        assertEquals(14750, h.balance("alice"));
        assertEquals(15250, h.balance("bob"));

        // The balance is checked again on confirm: after it drops to 100, the pending 10000
        // payment is refused and nothing moves.
        h.run("alice /pay bob 10000", "/eco set alice 100");
        assertTrue(h.run("alice click 11").contains("[alice] You no longer have enough money."));
        assertEquals(100, h.balance("alice"));
    }

    @Test
    void ecoIsForOperatorsAndTheConsoleAndClampsBalances(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config/economy"));
        Files.writeString(dir.resolve("config/economy/config.json"), "{\"maxBalance\": 20000}");
        Host h = new Host(dir);
        h.run("join alice", "join bob");
        assertEquals(15000, h.balance("bob"));   // missing fields keep their defaults
        assertTrue(h.run("bob /eco give bob 5").contains("[bob] Unknown or incomplete command"));
        // 15000 plus 9000 would be 24000, which is clamped to the 20000 maximum.
        assertTrue(h.run("op alice", "alice /eco give bob 9000").contains("[alice] Set bob's balance: $20,000"));
        // Taking more than the balance stops at zero.
        h.run("/eco take bob 50000");
        assertEquals(0, h.balance("bob"));
        h.run("/eco set bob 123");
        assertEquals(123, h.balance("bob"));
        // offline mode: a name that never joined still has an account
        assertTrue(h.run("/eco give carl 10", "alice /balance carl").contains("[alice] carl's balance: $10"));
    }

    @Test
    void brokenConfigFallsBackToDefaults(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config/economy"));
        // An unparsable config is not fatal: the starting balance and the selling switch fall back
        // to their defaults.
        Files.writeString(dir.resolve("config/economy/config.json"), "{ startingBalance: oops");
        Host h = new Host(dir);
        h.run("join alice");
        assertEquals(15000, h.balance("alice"));
        assertTrue(EconomyConfig.sellingEnabled());
    }

    @Test
    void deathCostsThePenaltyPercentage(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice");
        // 2% of 15000 is 300, which leaves 14700.
        assertTrue(h.run("kill alice").contains("[alice] You lost $300 (2% death penalty)."));
        assertEquals(14700, h.balance("alice"));
    }

    @Test
    void theMoneyScoreFollowsTheBalanceEverySecond(@TempDir Path dir) {
        Host h = new Host(dir);
        h.run("join alice", "/eco set alice 500");
        assertTrue(h.run("score alice").contains("alice money = 15000"));
        // The score keeps the old 15000 until the twentieth tick brings it up to date.
        assertTrue(h.run("tick 20", "score alice").contains("alice money = 500"));
    }
}
