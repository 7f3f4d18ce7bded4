/*
 * Walks a player through making a buy order as a chain of callbacks. start takes the item from the
 * main hand or from the item picker, and chosen rejects items that can't be listed. Two sign
 * prompts then collect the quantity and the unit price, and confirm shows a summary before
 * OrderManager.create runs. A cancel, an item that can't be listed or an entry that isn't positive
 * each return to the order list at page 0.
 */
package com.brireza.orders.gui;

import com.brireza.eco.gui.ConfirmGui;
import com.brireza.eco.util.EcoUtil;
import com.brireza.orders.Order;
import com.brireza.orders.OrderItemCatalog;
import com.brireza.orders.OrderManager;
import com.brireza.orders.OrdersCommand;

import eu.pb4.sgui.api.gui.SignGui;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Creating a buy order: the held item (or, with an empty hand, one chosen in the item picker),
 * then the quantity and the price each typed on signs, then a confirm screen.
 */
public final class CreateOrderGui {
    private CreateOrderGui() {}

    public static void start(ServerPlayer player) {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty()) {
            // With an empty main hand the picker is needed: picking an item continues to chosen,
            // and backing out returns to the list.
            new ItemPickerGui(player, 0, "", "", item -> chosen(player, item), () -> backToList(player)).open();
        } else {
            // Only the item type is passed on, so any components on the held stack don't carry
            // into the order.
            chosen(player, held.getItem());
        }
    }

    private static void backToList(ServerPlayer player) {
        new OrdersListGui(player, 0, false).open();
    }

    private static void chosen(ServerPlayer player, Item item) {
        if (!OrderItemCatalog.isListable(item)) {
            OrdersCommand.error(player, "That item can't be ordered.");
            backToList(player);
            return;
        }
        String name = EcoUtil.displayName(item).getString();
        // The quantity prompt's callback opens the price prompt, whose own callback reaches
        // confirm, so qty is already captured when the price is asked for. The price sign's last
        // line then reads, for example, "16x Diamond".
        prompt(player, "Quantity", name, qty ->
                prompt(player, "Price each", qty + "x " + name, price -> confirm(player, item, qty, price)));
    }

    /** Asks for a positive whole number on a sign; blank or 0 goes back to the list. */
    private static void prompt(ServerPlayer player, String label, String about, IntConsumer then) {
        SignGui sign = new SignGui(player) {
            @Override
            public void onManualClose() {
                // Every character that isn't a digit is stripped before parsing, so "12 each"
                // reads as 12 and "-5" as 5. A run of digits too large for an int throws, which
                // leaves n at 0 and so cancels instead of asking again.
                String raw = this.getLine(0).getString().replaceAll("[^0-9]", "");
                int n = 0;
                if (!raw.isEmpty()) {
                    try { n = Integer.parseInt(raw); } catch (NumberFormatException ignored) {}
                }
                if (n <= 0) backToList(player);
                else then.accept(n);
            }
        };
        sign.setLine(1, Component.literal("^^^^^^^^^^^^^^^"));
        sign.setLine(2, Component.literal(label));
        sign.setLine(3, Component.literal(about));
        sign.open();
    }

    /**
     * The int from the price prompt widens to long here, so price * qty is computed in long. For
     * example, 100000 each times 50000 gives 5,000,000,000 without int overflow.
     */
    private static void confirm(ServerPlayer player, Item item, int qty, long price) {
        new ConfirmGui(player, "Create Order", item, List.of(
                EcoUtil.plain("Item: ", ChatFormatting.GRAY).append(EcoUtil.displayName(item).copy()),
                EcoUtil.plain("Quantity: ", ChatFormatting.GRAY).append(EcoUtil.plain(String.valueOf(qty), ChatFormatting.WHITE)),
                EcoUtil.plain("Price each: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(price), ChatFormatting.GOLD)),
                EcoUtil.plain("Total: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(price * qty), ChatFormatting.GREEN)),
                EcoUtil.plain("Paid as the order is filled", ChatFormatting.DARK_GRAY)),
                () -> {
                    Order o = OrderManager.create(player, item, qty, price);
                    player.sendSystemMessage(EcoUtil.plain("Created order #" + o.id + ": " + qty + "x ", ChatFormatting.GREEN)
                            .append(EcoUtil.displayName(item).copy())
                            .append(EcoUtil.plain(" at " + EcoUtil.money(price) + " each", ChatFormatting.GOLD)));
                    backToList(player);
                },
                () -> backToList(player)).open();
    }
}
