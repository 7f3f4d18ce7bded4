/*
 * Keeps each player's shop activity in memory as per-item tallies and turns it into chat
 * summaries. recordBuy and recordSell create the player's session and the item's Line on first use
 * and add to its counts. snapshot reads those counts without creating anything. flush posts one
 * line per item bought and one per item sold, in the order items were first touched, then drops
 * the session; reset drops it silently.
 */
package com.brireza.eco.shop;

import com.brireza.eco.util.EcoUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Remembers what a player has bought/sold in the shop and posts a summary
 * into chat when the session is flushed. Purely in-memory.
 */
public final class ShopSession {

    /**
     * This map is keyed by player UUID and held only in memory, so sessions are lost when the
     * server stops.
     */
    private static final Map<UUID, ShopSession> SESSIONS = new HashMap<>();

    /** One shop item's activity in this session. */
    private static final class Line {
        Component name;
        /**
         * The buy price is copied when the line is created, so later price changes are not
         * reflected in the summary.
         */
        long buyPrice;
        int quantity;
        boolean buyFloats;
        int boughtUnits;
        int soldUnits;
        long spent;
        long earned;
    }

    /**
     * Insertion order is kept so the flush summary lists items in the order the player first
     * bought or sold them.
     */
    private final LinkedHashMap<String, Line> lines = new LinkedHashMap<>();

    private ShopSession() {}

    private static ShopSession of(ServerPlayer p) {
        return SESSIONS.computeIfAbsent(p.getUUID(), k -> new ShopSession());
    }

    public static void recordBuy(ServerPlayer p, ShopConfig.Entry e, int units, long cost) {
        Line l = of(p).line(e);
        l.boughtUnits += units;
        l.spent += cost;
    }

    public static void recordSell(ServerPlayer p, ShopConfig.Entry e, int units, long paid) {
        Line l = of(p).line(e);
        l.soldUnits += units;
        l.earned += paid;
    }

    private Line line(ShopConfig.Entry e) {
        // The name, price, quantity and buyFloats are captured only on the first record for an id;
        // later calls reuse that Line.
        return lines.computeIfAbsent(e.id, k -> {
            Line l = new Line();
            // The italic flag is cleared because hover names of renamed items are normally shown
            // in italics.
            l.name = e.displayStack().getHoverName().copy()
                    .withStyle(s -> s.withItalic(false));
            l.buyPrice = e.buyPrice;
            l.quantity = e.quantity;
            l.buyFloats = ShopStock.buyScaled(e);
            return l;
        });
    }

    /** What this session has done with one item so far (zeros if nothing). */
    public static Snapshot snapshot(ServerPlayer p, String id) {
        ShopSession s = SESSIONS.get(p.getUUID());
        Line l = s == null ? null : s.lines.get(id);
        if (l == null) return new Snapshot(0, 0, 0, 0);
        return new Snapshot(l.boughtUnits, l.soldUnits, l.spent, l.earned);
    }

    public record Snapshot(int boughtUnits, int soldUnits, long spent, long earned) {}

    /** Drop the session without reporting. */
    public static void reset(ServerPlayer p) {
        SESSIONS.remove(p.getUUID());
    }

    /** Post the summary and drop the session (shop close). */
    public static void flush(ServerPlayer p) {
        // The session is removed before anything is sent, so flushing again or recording
        // afterwards starts a fresh session.
        ShopSession s = SESSIONS.remove(p.getUUID());
        if (s == null) return;
        for (Line l : s.lines.values()) {
            if (l.boughtUnits > 0) p.sendSystemMessage(summary(l, false, l.boughtUnits, l.spent));
            if (l.soldUnits > 0) p.sendSystemMessage(summary(l, true, l.soldUnits, l.earned));
        }
    }

    private static Component summary(Line l, boolean sell, int units, long money) {
        ChatFormatting accent = sell ? ChatFormatting.GREEN : ChatFormatting.GOLD;
        // For example, 3 units of a 16-item entry read "3 × 16 "; a single-item entry reads just
        // "3 ".
        MutableComponent qty = l.quantity > 1
                ? EcoUtil.plain(units + " \u00d7 " + l.quantity + " ", ChatFormatting.WHITE)
                : EcoUtil.plain(units + " ", ChatFormatting.WHITE);
        MutableComponent line = EcoUtil.plain("\u2714 ", accent)
                .append(EcoUtil.plain(sell ? "Sold " : "Bought ", ChatFormatting.GRAY))
                .append(qty).append(l.name.copy())
                .append(EcoUtil.plain(" at ", ChatFormatting.GRAY));
        // A fixed buy price shows as the captured unit price plus the total, e.g. "$5 each
        // Total: $15". A sale or a stock-scaled buy price shows only the session total, because
        // the unit price may have changed between clicks.
        if (sell || l.buyFloats) {
            // Sales and floating buy prices show only the session total.
            return line.append(EcoUtil.plain(EcoUtil.money(money), accent));
        }
        return line.append(EcoUtil.plain(EcoUtil.money(l.buyPrice) + (l.quantity > 1 ? " / set" : " each"), accent))
                .append(EcoUtil.plain("   Total: ", ChatFormatting.GRAY))
                .append(EcoUtil.plain(EcoUtil.money(money), accent));
    }
}
