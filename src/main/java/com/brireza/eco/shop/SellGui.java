package com.brireza.eco.shop;

import com.brireza.eco.EconomyMod;
import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Chest-style sell screen. The first 45 slots are a real item container -- drop anything
 * into it and move items freely like a chest; the bottom row holds Cancel and Sell.
 *
 * <p>Items are <b>not</b> swept automatically. You drop them in, see a live preview of what
 * they are worth, and click Sell to confirm. The GUI stays open after each sale so you can
 * keep loading items in. Anything above the daily per-item cap is still taken, but pays $0.
 * Cancel (or closing the GUI any other way) returns the remaining items, via
 * {@link #returnItems()}.
 */
public class SellGui extends SimpleGui {

  /**
   * GENERIC_9x6 has 54 slots. Slots 0-44 (the top five rows) are the container, and 45, 49 and 53
   * are the bottom-row left, middle and right.
   */
  private static final int INPUT_SLOTS = 45;
  private static final int SLOT_CANCEL = 45;
  private static final int SLOT_INFO = 49;
  private static final int SLOT_SELL = 53;

  private final SimpleContainer backing = new SimpleContainer(INPUT_SLOTS);
  /**
   * Once the leftovers have been handed back, doSell() refuses to run and returnItems() does
   * nothing. This matters because three close hooks all call it.
   */
  private boolean returned = false;
  /** Snapshot of the loaded input at the last preview refresh; compared each tick. */
  private String lastSig = null;

  /** Running totals for one item id sold during this open session. */
  private static final class Visit {
    Component name;
    int quantity = 1;
    boolean listed;
    int items;
    long value;
    int freeItems;
  }

  /** Items sold during this open session, shown in the preview and in chat on close. */
  private final Map<String, Visit> visit = new LinkedHashMap<>();
  private long visitTotal = 0L;

  public SellGui(ServerPlayer player) {
    super(MenuType.GENERIC_9x6, player, false);
    setTitle(EcoUtil.plain("Sell Items", ChatFormatting.DARK_GREEN));

    for (int i = 0; i < INPUT_SLOTS; i++) {
      setSlot(i, new Slot(backing, i, 0, 0));
    }
    buildBottomRow();
    renderPreview();
  }

  private void buildBottomRow() {
    GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY))
      .setName(Component.empty());
    for (int s = INPUT_SLOTS; s < this.getSize(); s++) { setSlot(s, pane.build()); }

    // Cancel just closes; the close hooks hand back whatever is still above.
    setSlot(SLOT_CANCEL, new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.RED))
      .setName(EcoUtil.plain("✖ Cancel", ChatFormatting.RED))
      .addLoreLine(EcoUtil.plain("Close the menu — anything still above comes back", ChatFormatting.GRAY))
      .addLoreLine(EcoUtil.plain("Already-sold items are not undone", ChatFormatting.DARK_GRAY))
      .setCallback((i, t, a, g) -> this.close()).build());
  }

  /** A merged item type as found above, with the paid-vs-capped breakdown per item. */
  private record Line(String id, Component name, int count, long value, boolean listed,
                      int quantity, ShopConfig.Entry entry, int paidUnits, int freeItems) {}

  /** Scan the input slots, merge identical item types, and total the sale value. */
  private List<Line> tally() {
    Map<String, int[]> counts = new LinkedHashMap<>();
    Map<String, Component> names = new LinkedHashMap<>();
    for (int i = 0; i < INPUT_SLOTS; i++) {
      ItemStack s = backing.getItem(i);
      if (s.isEmpty()) { continue; }
      String id = EcoUtil.itemId(s.getItem());
      // Stacks of the same item id are summed across all slots. The one-element array serves as a
      // mutable counter.
      counts.computeIfAbsent(id, k -> new int[1])[0] += s.getCount();
      // The first stack's name wins for the whole merged line.
      names.putIfAbsent(id, s.getHoverName().copy().withStyle(st -> st.withItalic(false)));
    }
    List<Line> lines = new ArrayList<>();
    for (Map.Entry<String, int[]> e : counts.entrySet()) {
      String id = e.getKey();
      int count = e.getValue()[0];
      ShopConfig.Entry entry = ShopConfig.sellEntry(id);
      long value = 0L;
      int qty = 1, paidUnits = 0, freeItems = 0;
      if (entry != null) {
        // A quantity below 1 is treated as 1, so the division below can never be by zero.
        qty = Math.max(1, entry.quantity);
        // With 70 items and a quantity of 16, this gives 4 paid units. If only 1 unit remains
        // under the cap, paidUnits becomes 1 and freeItems becomes 70 - 16 = 54.
        paidUnits = count / qty;
        // Units past today's daily cap are taken but pay nothing.
        if (DailySellCap.limited(entry)) {
          paidUnits = Math.min(paidUnits, DailySellCap.remaining(getPlayer().getUUID(), entry));
        }
        freeItems = count - paidUnits * qty; // also the part short of a whole unit
        value = ShopStock.sellTotal(entry, paidUnits);
      }
      // Unlisted items get value 0, listed false and freeItems 0. They are still taken on Sell but
      // never count toward the over-limit warning.
      lines.add(new Line(id, names.get(id), count, value, entry != null, qty, entry, paidUnits, freeItems));
    }
    return lines;
  }

  /** Cheap fingerprint of the container, so onTick only re-renders when it changes. */
  private String signature() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < INPUT_SLOTS; i++) {
      ItemStack s = backing.getItem(i);
      if (!s.isEmpty()) {
        sb.append(i).append(':').append(EcoUtil.itemId(s.getItem())).append('x').append(s.getCount()).append(';');
      }
    }
    // The closed flag is part of the signature, so the Sell button switches between barrier and
    // button even when the items are unchanged.
    sb.append(SellingClosed.active() ? "|closed" : "|open");
    // Include the visit total so the preview also refreshes after a sale.
    sb.append('|').append(visitTotal);
    return sb.toString();
  }

  /** Rebuild the info icon and the Sell button to reflect the current input slots. */
  private void renderPreview() {
    List<Line> lines = tally();
    long total = 0L;
    boolean anyZero = false;
    int cappedItems = 0;
    for (Line l : lines) {
      total += l.value();
      // This is also true for a listed item whose units are all over the cap.
      if (l.count() > 0 && l.value() == 0L) { anyZero = true; } // listed-but-$0 or not listed
      cappedItems += l.freeItems();
    }

    GuiElementBuilder info = new GuiElementBuilder(Items.GOLD_INGOT)
      .setName(EcoUtil.plain("Sell Preview", ChatFormatting.GOLD));
    if (lines.isEmpty()) {
      info.addLoreLine(EcoUtil.plain("Drop items above to sell them.", ChatFormatting.GRAY));
    } else {
      int shown = 0;
      for (Line l : lines) {
        // At most 8 lines are shown. With 11 item types, 8 lines appear, followed by "…and 3
        // more".
        if (shown++ >= 8) {
          info.addLoreLine(EcoUtil.plain("…and " + (lines.size() - 8) + " more", ChatFormatting.DARK_GRAY));
          break;
        }
        addLine(info, l);
      }
    }
    info.addLoreLine(Component.empty());
    info.addLoreLine(EcoUtil.plain("Total: ", ChatFormatting.GRAY)
      .append(EcoUtil.plain(EcoUtil.money(total), ChatFormatting.GREEN)));
    if (anyZero) {
      info.addLoreLine(EcoUtil.plain("Items worth $0 are not listed in the shop.", ChatFormatting.DARK_GRAY));
    }
    if (cappedItems > 0) {
      info.addLoreLine(EcoUtil.plain("⚠ " + cappedItems + " item(s) are over today's sell limit", ChatFormatting.RED));
      info.addLoreLine(EcoUtil.plain("They will still be taken, and pay nothing.", ChatFormatting.DARK_RED));
    }
    if (!visit.isEmpty()) {
      info.addLoreLine(Component.empty());
      info.addLoreLine(EcoUtil.plain("Sold this visit: ", ChatFormatting.GRAY)
        .append(EcoUtil.plain(EcoUtil.money(visitTotal), ChatFormatting.GOLD)));
      info.addLoreLine(EcoUtil.plain("Balance: ", ChatFormatting.GRAY)
        .append(EcoUtil.plain(EcoUtil.money(BalanceManager.get(getPlayer().getUUID())), ChatFormatting.GREEN)));
      info.addLoreLine(EcoUtil.plain("Full summary is printed in chat when you close.", ChatFormatting.DARK_GRAY));
    }
    setSlot(SLOT_INFO, info.build());

    if (SellingClosed.active()) {
      setSlot(SLOT_SELL, SellingClosed.barrier("Selling").build());
    } else {
      GuiElementBuilder sell = new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.LIME))
        .setName(EcoUtil.plain("✔ Sell", ChatFormatting.GREEN))
        .addLoreLine(EcoUtil.plain("Sell everything above for ", ChatFormatting.GRAY)
          .append(EcoUtil.plain(EcoUtil.money(total), ChatFormatting.GREEN)))
        .addLoreLine(EcoUtil.plain("The menu stays open — keep loading items in", ChatFormatting.DARK_GRAY));
      if (anyZero) { sell.addLoreLine(EcoUtil.plain("Warning: some items sell for $0", ChatFormatting.RED)); }
      if (cappedItems > 0) {
        sell.addLoreLine(EcoUtil.plain("Warning: " + cappedItems + " over the daily limit → $0", ChatFormatting.RED));
      }
      setSlot(SLOT_SELL, sell.setCallback((i, t, a, g) -> doSell()).build());
    }
  }

  private void addLine(GuiElementBuilder info, Line l) {
    MutableComponent line = EcoUtil.plain(l.count() + "x ", ChatFormatting.WHITE)
      .append(l.name().copy())
      .append(EcoUtil.plain(" → ", ChatFormatting.DARK_GRAY));
    if (l.listed()) {
      line.append(EcoUtil.plain(EcoUtil.money(l.value()), ChatFormatting.GREEN));
      if (l.freeItems() > 0) {
        line.append(EcoUtil.plain("  (" + l.freeItems() + " over daily limit → $0)", ChatFormatting.RED));
      }
    } else {
      line.append(EcoUtil.plain("$0 · not listed", ChatFormatting.DARK_GRAY));
    }
    info.addLoreLine(line);
  }

  @Override
  public void onTick() {
    String sig = signature();
    // The preview is rebuilt only when the signature changes, not on every tick.
    if (!sig.equals(lastSig)) { lastSig = sig; renderPreview(); }
    super.onTick();
  }

  /**
   * Sell every stack loaded in the grid as one batch, paying the whole total at once.
   * The GUI stays open afterwards.
   */
  private void doSell() {
    if (returned) { return; }
    if (SellingClosed.active()) { SellingClosed.tell(getPlayer()); return; }
    // Prices and caps are recomputed at click time, so the payout can differ from the last preview
    // shown.
    List<Line> lines = tally();
    if (lines.isEmpty()) {
      getPlayer().sendSystemMessage(EcoUtil.plain("Nothing to sell — drop items in first.", ChatFormatting.RED));
      return;
    }
    long total = 0L; for (Line l : lines) { total += l.value(); }
    ServerPlayer p = getPlayer();
    for (Line l : lines) {
      // Every line goes into the session summary, including unlisted and $0 ones.
      recordVisit(l);
      if (l.listed() && l.value() > 0L) {
        EconomyMod.LOGGER.info("[SHOP] SELL: {} sold {}x{} for ${}",
          p.getGameProfile().name(), l.paidUnits() * l.quantity(), l.name().getString(), l.value());
      }
      if (l.freeItems() > 0) {
        EconomyMod.LOGGER.info("[SHOP] SELL: {} sold {}x{} for $0",
          p.getGameProfile().name(), l.freeItems(), l.name().getString());
      }
      if (l.entry() != null) {
        // Only paid units count toward the daily cap; every item taken goes back into stock.
        DailySellCap.record(p.getUUID(), l.entry(), l.paidUnits());
        // Stock receives the full item count, including over-cap items and any part short of a
        // whole unit.
        if (ShopStock.backed(l.entry())) { ShopStock.add(l.entry().id, l.count()); }
      }
    }
    // Everything loaded was priced above, so all of it is taken.
    backing.clearContent();
    // Only a positive total is credited. An all-$0 batch still takes the items.
    if (total > 0) { BalanceManager.add(p.getUUID(), total); }
    visitTotal += total;
    renderPreview();
    // The signature is stored after rendering, so the next tick does not render the same state
    // again.
    lastSig = signature(); // don't wait a tick to re-render
  }

  private void recordVisit(Line l) {
    Visit v = visit.computeIfAbsent(l.id(), k -> new Visit());
    v.name = l.name();
    v.quantity = l.quantity();
    v.listed = l.listed();
    v.items += l.count();
    v.value += l.value();
    v.freeItems += l.freeItems();
  }

  private void flushSummary() {
    if (visit.isEmpty()) { return; }
    ServerPlayer p = getPlayer();
    for (Visit v : visit.values()) {
      p.sendSystemMessage(sellLine(v.name, v.items, v.value, v.listed, v.quantity, v.freeItems));
    }
    // Clearing the visit map makes the summary print only once, even though several close hooks
    // call this method.
    visit.clear();
    p.sendSystemMessage(EcoUtil.plain("Total: ", ChatFormatting.GRAY)
      .append(EcoUtil.plain(EcoUtil.money(visitTotal), ChatFormatting.GOLD))
      .append(EcoUtil.plain("   Balance: ", ChatFormatting.GRAY))
      .append(EcoUtil.plain(EcoUtil.money(BalanceManager.get(p.getUUID())), ChatFormatting.GREEN)));
  }

  private Component sellLine(Component name, int count, long value, boolean listed,
                             int quantity, int freeItems) {
    if (listed && value != 0L) {
      // (count - freeItems) / quantity is the number of paid units. With 70 items, 54 of them free
      // and a quantity of 16, it prints "1 × 16".
      MutableComponent qty = quantity > 1
        ? EcoUtil.plain((count - freeItems) / quantity + " × " + quantity + " ", ChatFormatting.WHITE)
        : EcoUtil.plain(count + " ", ChatFormatting.WHITE);
      MutableComponent line = EcoUtil.plain("✔ ", ChatFormatting.GREEN)
        .append(EcoUtil.plain("Sold ", ChatFormatting.GRAY))
        .append(qty).append(name.copy())
        .append(EcoUtil.plain(" at ", ChatFormatting.GRAY))
        .append(EcoUtil.plain(EcoUtil.money(value), ChatFormatting.GREEN));
      if (freeItems > 0) {
        line.append(EcoUtil.plain("   (" + freeItems + " over daily limit, paid $0)", ChatFormatting.RED));
      }
      return line;
    }
    // This branch covers unlisted items and listed items that paid nothing in total.
    return EcoUtil.plain("• Sold ", ChatFormatting.DARK_GRAY)
      .append(EcoUtil.plain(count + " ", ChatFormatting.GRAY)).append(name.copy())
      .append(EcoUtil.plain(listed ? " for $0" : " for $0 (not listed)", ChatFormatting.DARK_GRAY));
  }

  // ---------- returning leftovers ----------

  /** Hand back any items left in the sell area. Idempotent. */
  private void returnItems() {
    if (returned) { return; }
    returned = true;
    for (int i = 0; i < INPUT_SLOTS; i++) {
      ItemStack s = backing.getItem(i);
      if (!s.isEmpty()) {
        getPlayer().getInventory().placeItemBackInInventory(s);
        backing.setItem(i, ItemStack.EMPTY);
      }
    }
  }

  @Override
  public void onManualClose() {
    // Items are always returned before the summary is printed. Both methods are idempotent, so it
    // does not matter which close path fires, or how many do.
    returnItems();
    flushSummary();
    super.onManualClose();
  }

  /** Return leftovers and print the summary when the player closes the screen. */
  @Override
  public void onPlayerClose(boolean alreadyClosed) {
    returnItems();
    flushSummary();
    super.onPlayerClose(alreadyClosed);
  }

  @Override
  public void onRemoved() {
    returnItems();
    flushSummary();
    super.onRemoved();
  }
}
