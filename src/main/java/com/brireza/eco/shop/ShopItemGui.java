/*
 * Shows one shop entry in a 27-slot chest menu and carries out buying and selling it. The
 * constructor resolves the entry from the category and item indices, then build() redraws the
 * whole menu from current state: balance, stock, scaled prices, daily cap and session totals.
 * Every Buy or Sell click runs doBuy or doSell and then build() again, so prices, counts and
 * button states refresh after each click. Purchases and sales go through BalanceManager,
 * ShopStock, DailySellCap and ShopSession, and either close path flushes the session summary to
 * chat.
 */
package com.brireza.eco.shop;

import com.brireza.eco.EconomyMod;
import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.collection.CollectionBox;
import com.brireza.eco.util.EcoUtil;
import com.brireza.eco.util.ItemCodec;
import com.brireza.orders.InvUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One item in the shop: the item with its prices, stock and session details,
 * a Buy button, Sell and Sell All buttons (replaced by barriers while selling
 * is closed), Back to the category page and Close.
 */
public class ShopItemGui extends SimpleGui {

    private final int catIndex;
    private final int itemIndex;
    private final ShopConfig.Entry entry;
    private final Item item;

    public ShopItemGui(ServerPlayer p, int catIndex, int itemIndex) {
        super(MenuType.GENERIC_9x3, p, false);
        this.catIndex = catIndex;
        this.itemIndex = itemIndex;
        ShopConfig.Category c = ShopConfig.category(catIndex);
        // The entry is null when the category is missing or the index is out of range, and build()
        // then sends the player back to the category page.
        this.entry = (c != null && itemIndex >= 0 && itemIndex < c.items.size())
                ? c.items.get(itemIndex) : null;
        // The barrier item is only a placeholder for the missing-entry case, which never reaches
        // the buy or sell code.
        this.item = entry != null ? EcoUtil.item(entry.id) : Items.BARRIER;
        setTitle(SellingClosed.title("Shop"));
        // build() runs in the constructor, so the menu is fully laid out before anyone calls
        // open().
        build();
    }

    private void gset(int slot, GuiElementBuilder b) { setSlot(slot, b.build()); }

    private void build() {
        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // Every slot is reset to a gray pane on each build, so a slot that no longer gets a
        // button, such as the slot 22 notice after selling reopens, reverts to a pane.
        for (int s = 0; s < getSize(); s++) gset(s, pane);
        // Nothing after this line is built for a missing entry; the later code can therefore use
        // entry without null checks.
        if (entry == null) { new ShopCategoryGui(getPlayer(), catIndex, 0).open(); return; }
        // The count is by item type only, so stacks with any components count toward what the
        // player holds and can sell.
        int have = InvUtil.count(getPlayer(), item);
        // For example, a quantity of 16 appends " (16 each)" to both prices; a quantity of 1 adds
        // nothing.
        String per = entry.quantity > 1 ? " (" + entry.quantity + " each)" : "";

        GuiElementBuilder disp = new GuiElementBuilder(entry.displayStack())
                .addLoreLine(entry.canBuy
                        ? EcoUtil.plain("Buy: ", ChatFormatting.GRAY).append(EcoUtil.plain(
                                EcoUtil.money(ShopStock.currentBuyPrice(entry)) + per, ChatFormatting.RED))
                        : EcoUtil.plain("Not buyable", ChatFormatting.DARK_GRAY))
                .addLoreLine(entry.canSell
                        ? EcoUtil.plain("Sell: ", ChatFormatting.GRAY).append(EcoUtil.plain(
                                EcoUtil.money(ShopStock.currentSellPrice(entry)) + per, ChatFormatting.GREEN))
                        : EcoUtil.plain("Not sellable", ChatFormatting.DARK_GRAY))
                .addLoreLine(EcoUtil.plain("You hold: ", ChatFormatting.GRAY).append(EcoUtil.plain(String.valueOf(have), ChatFormatting.WHITE)))
                .addLoreLine(EcoUtil.plain("Balance: ", ChatFormatting.GRAY)
                        .append(EcoUtil.plain(EcoUtil.money(BalanceManager.get(getPlayer().getUUID())), ChatFormatting.GREEN)));
        // The stock line appears only for player-supplied (backed) entries, shown dark gray when
        // the stock is zero.
        if (ShopStock.backed(entry)) {
            long stock = ShopStock.get(entry.id);
            disp.addLoreLine(EcoUtil.plain("In stock: ", ChatFormatting.GRAY)
                    .append(EcoUtil.plain(String.valueOf(stock),
                            stock > 0 ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY))
                    .append(EcoUtil.plain(" · player-supplied", ChatFormatting.DARK_GRAY)));
        }
        if (ShopStock.scaled(entry)) {
            disp.addLoreLine(EcoUtil.plain("Sell rate falls to ", ChatFormatting.DARK_GRAY)
                    .append(EcoUtil.plain(EcoUtil.money(entry.sellPriceFloor), ChatFormatting.YELLOW))
                    .append(EcoUtil.plain(" at " + entry.sellPriceFloorAt + " in stock", ChatFormatting.DARK_GRAY)));
        }
        if (ShopStock.buyScaled(entry)) {
            disp.addLoreLine(EcoUtil.plain("Buy price falls to ", ChatFormatting.DARK_GRAY)
                    .append(EcoUtil.plain(EcoUtil.money(entry.buyPriceFloor), ChatFormatting.YELLOW))
                    .append(EcoUtil.plain(" at " + entry.buyPriceFloorAt + " in stock", ChatFormatting.DARK_GRAY)));
        }
        // The remaining allowance turns red once it reaches zero, warning that further sales pay
        // nothing.
        if (DailySellCap.limited(entry)) {
            int left = DailySellCap.remaining(getPlayer().getUUID(), entry);
            disp.addLoreLine(EcoUtil.plain("Daily sell limit: ", ChatFormatting.GRAY)
                    .append(EcoUtil.plain(left + " / " + entry.dailySellLimit + " left",
                            left > 0 ? ChatFormatting.YELLOW : ChatFormatting.RED)));
            disp.addLoreLine(EcoUtil.plain("Anything beyond the limit sells for $0.", ChatFormatting.DARK_RED));
        }
        // The snapshot is all zeros when the player has no activity with this id, so both session
        // lines are skipped.
        ShopSession.Snapshot snap = ShopSession.snapshot(getPlayer(), entry.id);
        if (snap.boughtUnits() > 0) {
            disp.addLoreLine(EcoUtil.plain("Bought this session: ", ChatFormatting.GRAY)
                    .append(EcoUtil.plain(snap.boughtUnits() + " \u00b7 " + EcoUtil.money(snap.spent()), ChatFormatting.GOLD)));
        }
        if (snap.soldUnits() > 0) {
            disp.addLoreLine(EcoUtil.plain("Sold this session: ", ChatFormatting.GRAY)
                    .append(EcoUtil.plain(snap.soldUnits() + " \u00b7 " + EcoUtil.money(snap.earned()), ChatFormatting.GREEN)));
        }
        // Slot 4 is the top-centre slot of the 9x3 grid.
        gset(4, disp);

        // Read once per build, so the notice and the sell-button barriers always agree within one
        // redraw.
        boolean noSelling = SellingClosed.active();
        if (noSelling) {
            gset(22, SellingClosed.notice());
        }

        if (entry.canBuy) {
            // Free space is measured against the real stack built from id and components, which
            // must fit one full purchase of entry.quantity items.
            boolean fits = InvUtil.freeSpaceFor(getPlayer(), ItemCodec.fromDefinition(entry.id, entry.components)) >= entry.quantity;
            // Out of stock is checked before space, so a stock shortage shows even when the
            // inventory is also full.
            boolean outOfStock = ShopStock.backed(entry) && ShopStock.get(entry.id) < entry.quantity;
            if (outOfStock) {
                gset(11, new GuiElementBuilder(Items.BARRIER)
                        .setName(EcoUtil.plain("Out of Stock", ChatFormatting.RED))
                        .addLoreLine(EcoUtil.plain("The shop only sells what players have sold to it.", ChatFormatting.GRAY)));
            } else if (fits) {
                // After a purchase the callback rebuilds, which may turn this button into Out of
                // Stock or Inventory Full for the next click.
                gset(11, new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.RED))
                        .setName(EcoUtil.plain("Buy", ChatFormatting.RED))
                        .addLoreLine(EcoUtil.plain("Click to buy one — click again to repeat", ChatFormatting.GRAY))
                        .addLoreLine(EcoUtil.plain("You pay: ", ChatFormatting.GRAY)
                                .append(EcoUtil.plain(EcoUtil.money(ShopStock.currentBuyPrice(entry)), ChatFormatting.RED)))
                        .setCallback((i, t, a, g) -> { doBuy(); build(); }));
            } else {
                gset(11, new GuiElementBuilder(Items.BARRIER)
                        .setName(EcoUtil.plain("Inventory Full", ChatFormatting.RED))
                        .addLoreLine(EcoUtil.plain("Free up space to buy more", ChatFormatting.GRAY)));
            }
        }

        if (entry.canSell) {
            if (noSelling) {
                gset(13, SellingClosed.barrier("Selling"));
                gset(15, SellingClosed.barrier("Sell All"));
            } else {
                // The max(1, ...) guards the division here; have 50 with quantity 16 gives 3
                // sellable units.
                int perUnit = Math.max(1, entry.quantity);
                int unitsHeld = have / perUnit;
                // Only units still under the daily cap are paid; for example, 3 held with 1
                // remaining gives payUnits 1.
                int payUnits = Math.min(unitsHeld, DailySellCap.remaining(getPlayer().getUUID(), entry));
                GuiElementBuilder sellOne = new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.GREEN))
                        .setName(EcoUtil.plain("Sell", ChatFormatting.GREEN))
                        .addLoreLine(EcoUtil.plain("Click to sell one — click again to repeat", ChatFormatting.GRAY));
                if (unitsHeld > 0) {
                    // The single-sale price shows as $0 in red once the daily cap leaves nothing
                    // to pay.
                    sellOne.addLoreLine(EcoUtil.plain("You get: ", ChatFormatting.GRAY)
                            .append(EcoUtil.plain(EcoUtil.money(payUnits > 0 ? ShopStock.sellTotal(entry, 1) : 0),
                                    payUnits > 0 ? ChatFormatting.GREEN : ChatFormatting.RED)));
                }
                sellOne.setCallback((i, t, a, g) -> { doSell(1); build(); });
                gset(13, sellOne);
                GuiElementBuilder sellAll = new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.LIME))
                        .setName(EcoUtil.plain("Sell All", ChatFormatting.GREEN))
                        .addLoreLine(EcoUtil.plain("Sell everything you hold", ChatFormatting.GRAY));
                if (unitsHeld > 0) {
                    // The total covers only payUnits, matching what doSell pays when the cap
                    // splits a Sell All.
                    sellAll.addLoreLine(EcoUtil.plain("Total: ", ChatFormatting.GRAY)
                            .append(EcoUtil.plain(EcoUtil.money(ShopStock.sellTotal(entry, payUnits)),
                                    payUnits > 0 ? ChatFormatting.GREEN : ChatFormatting.RED)));
                }
                if (DailySellCap.limited(entry)) {
                    // For example, 10 units held with 4 remaining gives over 6, and those 6 sell
                    // for $0.
                    int over = unitsHeld - DailySellCap.remaining(getPlayer().getUUID(), entry);
                    if (over > 0) {
                        sellAll.addLoreLine(EcoUtil.plain("\u26a0 " + over + " over today's limit \u2192 $0", ChatFormatting.RED));
                    }
                }
                // Integer.MAX_VALUE asks for every unit; doSell cuts it down to what the player
                // actually holds.
                sellAll.setCallback((i, t, a, g) -> { doSell(Integer.MAX_VALUE); build(); });
                gset(15, sellAll);
            }
        }

        // Back always returns to page 0 of the category, whatever page the player came from.
        gset(18, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("\u2190 Back", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> new ShopCategoryGui(getPlayer(), catIndex, 0).open()));
        gset(26, new GuiElementBuilder(Items.BARRIER)
                .setName(EcoUtil.plain("\u2716 Close", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> close()));
    }

    /**
     * Checks run in the order money, then space, then stock, and stock is taken only after the
     * first two pass. This means a rejected purchase never consumes stock or money.
     */
    private void doBuy() {
        if (!entry.canBuy) return;
        // The price is read before the stock is taken, so a scaled price reflects the stock level
        // before this purchase.
        long cost = ShopStock.currentBuyPrice(entry);
        int items = entry.quantity;
        ServerPlayer p = getPlayer();
        if (!BalanceManager.has(p.getUUID(), cost)) {
            p.sendSystemMessage(EcoUtil.plain("Not enough money to buy another.", ChatFormatting.RED));
            return;
        }
        ItemStack template = ItemCodec.fromDefinition(entry.id, entry.components);
        // Check space FIRST so a full inventory never burns player-supplied
        // stock or money.
        if (InvUtil.freeSpaceFor(p, template) < items) {
            p.sendSystemMessage(EcoUtil.plain("Your inventory is full \u2014 free up space to buy more.", ChatFormatting.RED));
            return;
        }
        if (ShopStock.backed(entry) && !ShopStock.take(entry.id, items)) {
            p.sendSystemMessage(EcoUtil.plain("Out of stock \u2014 the shop only sells what players have sold to it.", ChatFormatting.RED));
            return;
        }
        // The balance is charged by adding a negative amount.
        BalanceManager.add(p.getUUID(), -cost);
        deliverToInventory(p, template, items);
        EconomyMod.LOGGER.info("[SHOP] BUY: {} purchased {}x{} for ${}",
                p.getGameProfile().name(), items, EcoUtil.displayName(item).getString(), cost);
        // One click always buys exactly one unit of entry.quantity items, so the session records 1
        // unit at this cost.
        ShopSession.recordBuy(p, entry, 1, cost);
    }

    /** Gives the items to the player in stacks of at most the item's max
     * stack size; whatever doesn't fit goes to their collection box. */
    private void deliverToInventory(ServerPlayer p, ItemStack template, int count) {
        // For example, delivering 100 items of a 64-stack item gives stacks of 64 and 36. The
        // max(1, ...) keeps the loop from stalling if the reported stack size is 0.
        int max = Math.max(1, template.getItem().getDefaultMaxStackSize());
        for (int remaining = count; remaining > 0; ) {
            int n = Math.min(remaining, max);
            ItemStack stack = template.copy();
            stack.setCount(n);
            // Inventory.add shrinks the stack by whatever it placed, so anything left over is what
            // went to the collection box.
            p.getInventory().add(stack);
            if (!stack.isEmpty()) CollectionBox.add(p.getUUID(), stack);
            remaining -= n;
        }
        // Marking the inventory changed and broadcasting pushes the new contents to the player's
        // client while the menu is open.
        p.getInventory().setChanged();
        p.containerMenu.broadcastChanges();
    }

    private void doSell(int maxUnits) {
        if (!entry.canSell) return;
        if (SellingClosed.active()) { SellingClosed.tell(getPlayer()); return; }
        ServerPlayer p = getPlayer();
        int have = InvUtil.count(p, item);
        // Sales are whole units only; have 50 with quantity 16 and maxUnits 1 sells 1 unit, while
        // Sell All sells 3.
        int units = Math.min(maxUnits, have / entry.quantity);
        if (units <= 0) {
            p.sendSystemMessage(EcoUtil.plain("Nothing left to sell.", ChatFormatting.RED));
            return;
        }
        // The number of items actually removed can fall short of the request, so paid units are
        // derived from removed rather than units.
        int removed = InvUtil.removeItems(p, item, units * entry.quantity);
        int done = removed / entry.quantity;

        // Split the sale into paid units (under today's cap) and free units
        // ($0 - beyond it).
        int paidUnits = done;
        int freeUnits = 0;
        if (DailySellCap.limited(entry)) {
            paidUnits = Math.min(done, DailySellCap.remaining(p.getUUID(), entry));
            freeUnits = done - paidUnits;
            // Only paid units count toward the daily cap; the free units above it are not
            // recorded.
            DailySellCap.record(p.getUUID(), entry, paidUnits);
        }
        long paid = ShopStock.sellTotal(entry, paidUnits);
        BalanceManager.add(p.getUUID(), paid);
        // Stock grows by every removed item, including the ones sold for $0 beyond the cap.
        if (ShopStock.backed(entry)) ShopStock.add(entry.id, removed);
        String who = p.getGameProfile().name();
        String name = EcoUtil.displayName(item).getString();
        if (paidUnits > 0) {
            EconomyMod.LOGGER.info("[SHOP] SELL: {} sold {}x{} for ${}",
                    who, paidUnits * entry.quantity, name, paid);
        }
        if (freeUnits > 0) {
            EconomyMod.LOGGER.info("[SHOP] SELL: {} sold {}x{} for $0", who, freeUnits * entry.quantity, name);
            p.sendSystemMessage(EcoUtil.plain("Daily limit reached — ", ChatFormatting.RED)
                    .append(EcoUtil.plain((freeUnits * entry.quantity) + " " + name, ChatFormatting.WHITE))
                    .append(EcoUtil.plain(" sold for $0.", ChatFormatting.RED)));
        }
        // The session counts all sold units, including the free ones, but only the money actually
        // paid.
        ShopSession.recordSell(p, entry, done, paid);
    }

    @Override
    public void onManualClose() { ShopSession.flush(getPlayer()); super.onManualClose(); }

    @Override
    public void onPlayerClose(boolean alreadyClosed) { ShopSession.flush(getPlayer()); super.onPlayerClose(alreadyClosed); }
}
