/*
 * Shows one buy order in a 27-slot chest and lets the viewing player sell matching items from
 * their inventory into it. Only the order id is kept, so build() and fill() each look the order up
 * again in OrderManager. A missing or used-up order is therefore caught both when the screen is
 * drawn and when a button is clicked. The "Fill max" button and the sign prompt both lead to
 * fill(). fill() clamps the amount and checks the creator's balance. It then takes the items,
 * moves the money, queues the items in the creator's mailbox, and updates or removes the order.
 * Every path through fill() ends by opening another screen.
 */
package com.brireza.orders.gui;

import com.brireza.orders.EconomyBridge;
import com.brireza.orders.InvUtil;
import com.brireza.orders.MailboxManager;
import com.brireza.orders.Order;
import com.brireza.orders.OrderManager;
import com.brireza.eco.util.EcoUtil;
import com.brireza.orders.OrdersCommand;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SignGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;

/** Fill-an-order screen: shows the item + wants, and 'Fill max' / custom-amount actions. */
public class FillOrderGui extends SimpleGui {

    /**
     * Only the id is stored, never the Order itself, so every read of remainingQty or price goes
     * through OrderManager.byId.
     */
    private final int orderId;

    public FillOrderGui(ServerPlayer player, int orderId) {
        super(MenuType.GENERIC_9x3, player, false);
        this.orderId = orderId;
        this.setTitle(EcoUtil.plain("Fill Order", ChatFormatting.DARK_GREEN));
        // The slots are filled once, here, so values such as canFill are a snapshot; to refresh,
        // the code opens a new FillOrderGui.
        build();
    }

    private void gset(int slot, GuiElementBuilder b) {
        this.setSlot(slot, b.build());
    }

    private void build() {
        Order o = OrderManager.byId(orderId);
        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // Every slot gets a blank gray pane first, so the later gset calls replace only the slots
        // that carry an action.
        for (int s = 0; s < this.getSize(); s++) gset(s, pane);

        // A removed or exhausted order shows only a barrier in the centre slot, which links back
        // to page 0 of the full list.
        if (o == null || o.remainingQty <= 0) {
            gset(13, new GuiElementBuilder(Items.BARRIER).setName(EcoUtil.plain("This order is no longer available", ChatFormatting.RED))
                    .setCallback((i, t, a, g) -> new OrdersListGui(getPlayer(), 0, false).open()));
            return;
        }

        var item = EcoUtil.item(o.itemId);
        int have = InvUtil.count(getPlayer(), item);
        // This is the most the player could deliver right now; for example, holding 70 against 32
        // wanted gives 32.
        int canFill = Math.min(have, o.remainingQty);

        // The icon's stack count shows the remaining quantity, kept between 1 and the item's stack
        // size; 200 wanted of a 64-stack item shows 64.
        gset(13, new GuiElementBuilder(item).setCount(Math.max(1, Math.min(o.remainingQty, item.getDefaultMaxStackSize())))
                .setName(EcoUtil.plain("").append(EcoUtil.displayName(item).copy()).append(EcoUtil.plain(" #" + o.id, ChatFormatting.DARK_GRAY)))
                .addLoreLine(EcoUtil.plain("Wants: ", ChatFormatting.GRAY).append(EcoUtil.plain(o.remainingQty + " / " + o.totalQty, ChatFormatting.WHITE)))
                .addLoreLine(EcoUtil.plain("Price each: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(o.pricePerItem), ChatFormatting.GOLD)))
                .addLoreLine(EcoUtil.plain("By: ", ChatFormatting.GRAY).append(EcoUtil.plain(o.creatorName, ChatFormatting.AQUA)))
                .addLoreLine(EcoUtil.plain("You have: ", ChatFormatting.GRAY).append(EcoUtil.plain(String.valueOf(have), ChatFormatting.WHITE))));

        // The callback passes this build-time snapshot, and fill() clamps it again against the
        // current inventory and order.
        boolean can = canFill > 0;
        // The "Earn" line is pricePerItem × canFill; at 5 each with canFill 32, it shows 160
        // formatted by EcoUtil.money.
        gset(11, new GuiElementBuilder(can ? Items.CONCRETE.pick(DyeColor.LIME) : Items.CONCRETE.pick(DyeColor.GRAY))
                .setName(can ? EcoUtil.plain("Fill max (" + canFill + ")", ChatFormatting.GREEN)
                        : EcoUtil.plain("You have none to fill", ChatFormatting.DARK_GRAY))
                .addLoreLine(can ? EcoUtil.plain("Earn ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(o.pricePerItem * canFill), ChatFormatting.GREEN))
                        : EcoUtil.plain("Get more of this item first", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> fill(canFill)));

        // canFill is only printed on the sign as a hint; whatever the player types is not capped
        // here, because fill() does the clamping.
        gset(15, new GuiElementBuilder(Items.PAPER).setName(EcoUtil.plain("Fill custom amount", ChatFormatting.YELLOW))
                .addLoreLine(EcoUtil.plain("Click to type an amount", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> promptAmount(canFill)));

        gset(18, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("← Back", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> new OrdersListGui(getPlayer(), 0, false).open()));
    }

    private void promptAmount(int max) {
        SignGui sign = new SignGui(getPlayer()) {
            @Override
            public void onManualClose() {
                // Every non-digit is stripped from the first line, so "1a2" becomes 12 and "-5"
                // becomes 5; a value too large for int throws, and amount stays 0.
                String raw = this.getLine(0).getString().replaceAll("[^0-9]", "");
                int amount = 0;
                if (!raw.isEmpty()) {
                    try { amount = Integer.parseInt(raw); } catch (NumberFormatException ignored) {}
                }
                // An empty, zero or unparseable entry fills nothing and reopens a fresh copy of
                // this screen.
                if (amount <= 0) {
                    new FillOrderGui(getPlayer(), orderId).open();
                } else {
                    fill(amount);
                }
            }
        };
        sign.setLine(1, Component.literal("^^^^^^^^^^^^^^^"));
        sign.setLine(2, Component.literal("Amount to fill"));
        sign.setLine(3, Component.literal("max " + max));
        sign.open();
    }

    private void fill(int requested) {
        ServerPlayer filler = getPlayer();
        Order o = OrderManager.byId(orderId);
        if (o == null || o.remainingQty <= 0) {
            OrdersCommand.error(filler, "That order is no longer available.");
            new OrdersListGui(filler, 0, false).open();
            return;
        }
        var item = EcoUtil.item(o.itemId);
        int have = InvUtil.count(filler, item);
        // The request is clamped to both stock and demand; asking for 100 with 40 wanted and 25
        // held gives 25.
        int amount = Math.min(requested, Math.min(o.remainingQty, have));
        if (amount <= 0) {
            OrdersCommand.error(filler, "You don't have any of that item to deliver.");
            new FillOrderGui(filler, orderId).open();
            return;
        }
        long total = o.pricePerItem * amount;

        // Bank interaction: creator must afford the actual payout.
        if (EconomyBridge.balanceOf(filler.level().getServer(), o.creator) < total) {
            // The balance is compared with the clamped total before any item is taken, so a
            // refusal leaves the inventory and the order untouched.
            OrdersCommand.error(filler, o.creatorName + " can't afford this fill right now. Try a smaller amount.");
            new FillOrderGui(filler, orderId).open();
            return;
        }

        // Pull items from seller only after money precheck.
        int removed = InvUtil.removeItems(filler, item, amount);
        // Only a removal of zero or less aborts; a partial removal goes ahead with the smaller
        // count.
        if (removed <= 0) {
            OrdersCommand.error(filler, "Failed to take the items from your inventory.");
            new FillOrderGui(filler, orderId).open();
            return;
        }
        // The total is recomputed from the items actually taken; wanting 25 but removing 20 at 5
        // each pays 100, not 125.
        total = o.pricePerItem * removed;

        // The creator is charged and the filler is paid the same total; persist() follows both
        // changes.
        EconomyBridge.charge(filler.level().getServer(), o.creator, total);
        EconomyBridge.pay(filler, total);
        EconomyBridge.persist();

        // Deliver the bought items to the creator's mailbox.
        MailboxManager.add(o.creator, o.itemId, removed);
        // Items are queued in the mailbox whether or not the creator is online; an online creator
        // is also notified.
        ServerPlayer creatorOnline = filler.level().getServer().getPlayerList().getPlayer(o.creator);
        if (creatorOnline != null) {
            MailboxManager.notifyIfPending(creatorOnline);
        }

        // The order shrinks by the number of items removed; at zero or below it is removed,
        // otherwise the change is saved.
        o.remainingQty -= removed;
        if (o.remainingQty <= 0) {
            OrderManager.remove(o);
        } else {
            OrderManager.save();
        }

        filler.sendSystemMessage(EcoUtil.plain("You filled ", ChatFormatting.GREEN)
                .append(EcoUtil.plain(removed + "x ", ChatFormatting.WHITE))
                .append(EcoUtil.displayName(item).copy())
                .append(EcoUtil.plain(" and earned " + EcoUtil.money(total), ChatFormatting.GOLD)));

        // Shout it to the whole server: who delivered, how much, what for how much.
        EcoUtil.broadcast(filler.level().getServer(), EcoUtil.plain(filler.getGameProfile().name(), ChatFormatting.AQUA)
                .append(EcoUtil.plain(" filled ", ChatFormatting.YELLOW))
                .append(EcoUtil.plain(o.creatorName + "'s", ChatFormatting.AQUA))
                .append(EcoUtil.plain(" order: ", ChatFormatting.YELLOW))
                .append(EcoUtil.plain(removed + "x ", ChatFormatting.WHITE))
                .append(EcoUtil.displayName(item).copy())
                .append(EcoUtil.plain(" @ " + EcoUtil.money(o.pricePerItem) + " each", ChatFormatting.GOLD)));

        // Afterwards the filler lands on page 0 of the all-orders list.
        new OrdersListGui(filler, 0, false).open();
    }
}
