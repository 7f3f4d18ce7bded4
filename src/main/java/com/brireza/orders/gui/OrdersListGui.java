/*
 * Lists the active buy orders from OrderManager in a 54-slot chest, 45 per page with a control row
 * below, optionally only the orders the viewer created. Each instance has a fixed page and filter.
 * Paging, toggling the filter and claiming deliveries each build and open a new list. Clicking
 * another player's order opens FillOrderGui, and an owner's shift-click cancels their own order.
 * Both actions first look the order up again by id.
 */
package com.brireza.orders.gui;

import com.brireza.orders.MailboxManager;
import com.brireza.orders.Order;
import com.brireza.orders.OrderManager;
import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;

/**
 * Main listing of buy orders, paginated 45 per page on a 54-size chest.
 *
 * Bottom row: < Prev, Deliveries, Create, Page, Filter (all/mine), Close, > Next.
 */
public class OrdersListGui extends SimpleGui {

    private static final int PER_PAGE = 45;

    /**
     * This is the requested page, which may be out of range; build() works with a clamped copy.
     */
    private final int page;
    /**
     * When true, only orders whose creator UUID matches the viewer are shown.
     */
    private final boolean mine;

    public OrdersListGui(ServerPlayer player, int page, boolean mine) {
        super(MenuType.GENERIC_9x6, player, false);
        this.page = page;
        this.mine = mine;
        this.setTitle(EcoUtil.plain(mine ? "My Buy Orders" : "Buy Orders", ChatFormatting.DARK_GREEN));
        build();
    }

    private void gset(int slot, GuiElementBuilder b) {
        this.setSlot(slot, b.build());
    }

    /**
     * Without the filter, OrderManager's list is returned as it is; with it, a new list is built
     * in the same order.
     */
    private List<Order> visibleOrders() {
        List<Order> all = OrderManager.active();
        if (!mine) return all;
        List<Order> out = new ArrayList<>();
        for (Order o : all) if (o.creator.equals(getPlayer().getUUID())) out.add(o);
        return out;
    }

    private void build() {
        List<Order> orders = visibleOrders();
        // Same ceiling division as the picker: at least 1 page, with 46 orders giving 2.
        int totalPages = Math.max(1, (orders.size() + PER_PAGE - 1) / PER_PAGE);
        int clampedPage = Math.max(0, Math.min(page, totalPages - 1));
        int start = clampedPage * PER_PAGE;

        for (int slot = 0; slot < PER_PAGE; slot++) {
            int idx = start + slot;
            if (idx >= orders.size()) { clearSlot(slot); continue; }
            gset(slot, orderElement(orders.get(idx)));
        }

        // Bottom control row.
        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // The panes are laid down first so that the optional buttons (Previous, Deliveries, Next)
        // leave a pane where they are absent.
        for (int s = 45; s <= 53; s++) gset(s, pane);

        // Paging works from the clamped page, so Previous from a clamped last page goes one page
        // back from what is shown.
        if (clampedPage > 0) gset(45, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("◀ Previous", ChatFormatting.YELLOW))
                .setCallback((i, t, a, g) -> new OrdersListGui(getPlayer(), clampedPage - 1, mine).open()));

        // Order creation is handed entirely to CreateOrderGui.start.
        gset(47, new GuiElementBuilder(Items.WRITABLE_BOOK).setName(EcoUtil.plain("✚ Create Order", ChatFormatting.GREEN))
                .addLoreLine(EcoUtil.plain("Hold an item and click", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> CreateOrderGui.start(getPlayer())));

        gset(49, new GuiElementBuilder(Items.PAPER)
                .setName(EcoUtil.plain("Page " + (clampedPage + 1) + " / " + totalPages, ChatFormatting.WHITE))
                .addLoreLine(EcoUtil.plain(orders.size() + " open order(s)", ChatFormatting.GRAY)));

        gset(51, new GuiElementBuilder(mine ? Items.CHEST : Items.PLAYER_HEAD)
                .setName(EcoUtil.plain(mine ? "Showing: My Orders" : "Showing: All Orders", ChatFormatting.AQUA))
                .addLoreLine(EcoUtil.plain("Click to toggle", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> new OrdersListGui(getPlayer(), 0, !mine).open()));

        // The Deliveries button appears only when the viewer has items waiting; otherwise slot 46
        // stays a pane.
        int pending = MailboxManager.pendingTotal(getPlayer().getUUID());
        if (pending > 0) {
            gset(46, new GuiElementBuilder(Items.CHEST_MINECART)
                    .setName(EcoUtil.plain("✉ Deliveries: " + pending + " waiting", ChatFormatting.GOLD))
                    .addLoreLine(EcoUtil.plain("Bought items ready to collect", ChatFormatting.GRAY))
                    .addLoreLine(EcoUtil.plain("Click to claim (needs inventory space)", ChatFormatting.DARK_GRAY))
                    .setCallback((i, t, a, g) -> {
                        // The list is rebuilt after delivery so that the pending count and the
                        // button reflect what is left.
                        MailboxManager.deliver(getPlayer());
                        new OrdersListGui(getPlayer(), clampedPage, mine).open();
                    }));
        }

        gset(52, new GuiElementBuilder(Items.BARRIER).setName(EcoUtil.plain("✖ Close", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> this.close()));

        if (clampedPage < totalPages - 1) gset(53, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("Next ▶", ChatFormatting.YELLOW))
                .setCallback((i, t, a, g) -> new OrdersListGui(getPlayer(), clampedPage + 1, mine).open()));
    }

    private GuiElementBuilder orderElement(Order o) {
        var item = EcoUtil.item(o.itemId);
        // Ownership is decided when the icon is built and decides both the hint line and which
        // click action applies.
        boolean owner = o.creator.equals(getPlayer().getUUID());
        // The payout line is pricePerItem × remainingQty; 40 wanted at 5 each shows 200.
        GuiElementBuilder b = new GuiElementBuilder(item)
                .setName(EcoUtil.plain("").append(EcoUtil.displayName(item).copy())
                        .append(EcoUtil.plain(" #" + o.id, ChatFormatting.DARK_GRAY)))
                .addLoreLine(EcoUtil.plain("Wants: ", ChatFormatting.GRAY).append(EcoUtil.plain(o.remainingQty + " / " + o.totalQty, ChatFormatting.WHITE)))
                .addLoreLine(EcoUtil.plain("Price: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(o.pricePerItem) + " each", ChatFormatting.GOLD)))
                .addLoreLine(EcoUtil.plain("Payout if you fill all: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(o.pricePerItem * o.remainingQty), ChatFormatting.GREEN)))
                .addLoreLine(EcoUtil.plain("By: ", ChatFormatting.GRAY).append(EcoUtil.plain(o.creatorName, ChatFormatting.AQUA)))
                .addLoreLine(Component.empty());
        if (owner) b.addLoreLine(EcoUtil.plain("✖ Shift-click to cancel", ChatFormatting.RED));
        else b.addLoreLine(EcoUtil.plain("▶ Click to fill", ChatFormatting.GREEN));

        b.setCallback((i, t, a, g) -> {
            // The order is fetched again because it may have been filled or cancelled since this
            // list was drawn; if it is gone, the list is reopened.
            Order fresh = OrderManager.byId(o.id);
            if (fresh == null || fresh.remainingQty <= 0) { new OrdersListGui(getPlayer(), page, mine).open(); return; }
            // An owner's plain click matches neither branch and does nothing.
            if (owner && t.shift) {
                OrderManager.remove(fresh);
                getPlayer().sendSystemMessage(EcoUtil.plain("Cancelled order #" + fresh.id, ChatFormatting.YELLOW));
                new OrdersListGui(getPlayer(), page, mine).open();
            } else if (!owner) {
                // For a non-owner, any click type opens the fill screen.
                new FillOrderGui(getPlayer(), fresh.id).open();
            }
        });
        return b;
    }
}
