/*
 * Wires the economy into the server lifecycle. Once the server has started it loads the stores in
 * a fixed order; it also registers the commands and hooks player joins, server ticks and player
 * deaths. A join opens the account and schedules a deferred entry in a shared queue. The tick
 * handler counts ticks, refreshes balance scores and drains the entries whose tick has arrived.
 * The tick counter and the queue are the state that the join and tick handlers share.
 */
package com.brireza.eco;

import com.brireza.eco.auction.AuctionManager;
import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.collection.CollectionBox;
import com.brireza.eco.commands.EcoCommands;
import com.brireza.eco.daily.DailyRewardManager;
import com.brireza.eco.shop.DailySellCap;
import com.brireza.eco.shop.ShopConfig;
import com.brireza.eco.shop.ShopStock;
import com.brireza.eco.util.EcoUtil;
import com.brireza.eco.util.ItemCodec;
import com.brireza.orders.MailboxManager;
import com.brireza.orders.OrderItemCatalog;
import com.brireza.orders.OrderManager;
import com.brireza.orders.OrdersCommand;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EconomyMod implements ModInitializer {
    public static final String MOD_ID = "burgereconomy";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Ticks to wait after a join before granting the daily reward and sending pending notices.
    private static final long LOGIN_DELAY_TICKS = 60L;

    /**
     * A player waiting for the post-join daily reward and notices, with the counter value at which
     * to handle them.
     */
    private record PendingLogin(java.util.UUID player, long atTick) {}
    private static final java.util.concurrent.ConcurrentLinkedQueue<PendingLogin> LOGIN_QUEUE = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private static long tickCounter = 0;

    @Override
    public void onInitialize() {
        // Stores load on SERVER_STARTED rather than at mod init, and OrderItemCatalog is built
        // last, after every load call.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ItemCodec.init(server);
            EconomyConfig.load();
            BalanceManager.load();
            ShopConfig.load();
            DailySellCap.load();
            ShopStock.load();
            AuctionManager.load();
            CollectionBox.load();
            OrderManager.load();
            MailboxManager.load();
            DailyRewardManager.load();
            OrderItemCatalog.build(server);
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            OrdersCommand.register(dispatcher);
            EcoCommands.register(dispatcher);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer p = handler.player;
            BalanceManager.ensureAccount(p.getUUID());
            BalanceManager.updateName(p.getUUID(), p.getGameProfile().name());
            Scoreboards.update(p);
            // Daily reward and pending notices are handled a short while after joining.
            LOGIN_QUEUE.add(new PendingLogin(p.getUUID(), tickCounter + LOGIN_DELAY_TICKS));
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tickCounter++;

            // Refresh the balance score for online players every second.
            if (tickCounter % 20 == 0) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    Scoreboards.update(p);
                }
            }

            if (LOGIN_QUEUE.isEmpty()) return;
            var it = LOGIN_QUEUE.iterator();
            while (it.hasNext()) {
                PendingLogin pl = it.next();
                // Due entries are removed whether or not the player is still online, so someone
                // who leaves within the delay gets nothing until the next join; entries not yet
                // due stay queued.
                if (tickCounter >= pl.atTick()) {
                    ServerPlayer p = server.getPlayerList().getPlayer(pl.player());
                    if (p != null) {
                        DailyRewardManager.tryGrant(p);
                        MailboxManager.notifyIfPending(p);   // unread order mail notice
                        CollectionBox.notifyIfPending(p);    // purchased items / refunds waiting
                    }
                    it.remove();
                }
            }
        });

        // Death penalty: lose a percentage of balance on death.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (!(entity instanceof ServerPlayer p)) return;
            int pct = EconomyConfig.get().deathPenaltyPercentage;
            // A percentage of zero or below turns the penalty off.
            if (pct <= 0) return;
            // Integer arithmetic rounds down: 15000 at 2% loses 300, while a balance of 49 gives
            // 98 / 100 = 0 and no penalty; a zero or negative balance never loses anything.
            long loss = BalanceManager.get(p.getUUID()) * pct / 100L;
            if (loss > 0) {
                BalanceManager.add(p.getUUID(), -loss);
                LOGGER.info("[DEATH]: {} lost ${} to death penalty", p.getGameProfile().name(), loss);
                p.sendSystemMessage(EcoUtil.plain("You lost " + EcoUtil.money(loss) + " (" + pct + "% death penalty).", ChatFormatting.RED));
            }
        });

        LOGGER.info("Burger Economy initialized");
    }
}
