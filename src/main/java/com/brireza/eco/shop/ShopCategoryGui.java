/*
 * Shows one shop category's entries as clickable icons in a 6-row chest, 45 per page, with a
 * navigation bar on the bottom row. Each icon lists the current buy and/or sell price from
 * ShopStock and opens ShopItemGui for that entry. The bar links back to ShopGui and to
 * neighbouring pages by opening a fresh ShopCategoryGui. Closing the screen either way flushes the
 * player's ShopSession.
 */
package com.brireza.eco.shop;

import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;

/** A single category's items in a 6-row chest, with next/previous paging. */
public class ShopCategoryGui extends SimpleGui {
    /**
     * Slots 0-44 (rows 0-4) hold entries; slots 45-53 (row 5) form the navigation bar.
     */
    private static final int PER_PAGE = 45;

    private final int catIndex, page;

    public ShopCategoryGui(ServerPlayer player, int catIndex, int page) {
        super(MenuType.GENERIC_9x6, player, false);
        this.catIndex = catIndex;
        this.page = page;
        ShopConfig.Category c = ShopConfig.category(catIndex);
        // A missing category shows "?" in the title, and build() then sends the player back to the
        // category list.
        setTitle(SellingClosed.title("Shop — " + (c == null ? "?" : c.name)));
        build();
    }

    // Builds the element and places it in the given slot.
    private void gset(int slot, GuiElementBuilder b) { setSlot(slot, b.build()); }

    @Override
    public void onManualClose() { ShopSession.flush(getPlayer()); super.onManualClose(); }

    @Override
    public void onPlayerClose(boolean alreadyClosed) { ShopSession.flush(getPlayer()); super.onPlayerClose(alreadyClosed); }

    private void build() {
        ShopConfig.Category c = ShopConfig.category(catIndex);
        // The index may no longer exist, for example after a reload with fewer files, so the
        // player falls back to page 0 of the category list.
        if (c == null) { new ShopGui(getPlayer(), 0).open(); return; }
        // Ceiling division with a minimum of one page: 0 entries give 1 page, 45 give 1, and 46
        // give 2.
        int totalPages = Math.max(1, (c.items.size() + PER_PAGE - 1) / PER_PAGE);
        // Clamps the requested page into range, so asking for page 5 of a 2-page category shows
        // page index 1.
        int p = Math.max(0, Math.min(page, totalPages - 1));
        int start = p * PER_PAGE;

        for (int slot = 0; slot < PER_PAGE; slot++) {
            int idx = start + slot;
            // On the last page, slots past the final entry are cleared.
            if (idx >= c.items.size()) { clearSlot(slot); continue; }
            ShopConfig.Entry e = c.items.get(idx);
            GuiElementBuilder b = new GuiElementBuilder(e.displayStack());
            // Prices are per bundle of quantity items; the "(per N)" suffix appears only when
            // quantity is above 1.
            String per = e.quantity > 1 ? " (per " + e.quantity + ")" : "";
            if (e.canBuy) b.addLoreLine(EcoUtil.plain("Buy: ", ChatFormatting.GRAY)
                    .append(EcoUtil.plain(EcoUtil.money(ShopStock.currentBuyPrice(e)) + per, ChatFormatting.RED)));
            if (e.canSell) b.addLoreLine(EcoUtil.plain("Sell: ", ChatFormatting.GRAY)
                    .append(EcoUtil.plain(EcoUtil.money(ShopStock.currentSellPrice(e)) + per, ChatFormatting.GREEN)));
            b.addLoreLine(EcoUtil.plain("Click to buy / sell", ChatFormatting.DARK_GRAY));
            final int itemIdx = idx;
            b.setCallback((index, type, action, gui) -> new ShopItemGui(getPlayer(), catIndex, itemIdx).open());
            gset(slot, b);
        }

        // Bottom bar
        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // Fills the whole bar with blank panes first, so each button below overwrites only its own
        // slot.
        for (int s = 45; s <= 53; s++) gset(s, pane);

        // Arrows appear only when a neighbouring page exists, judged by the clamped page p rather
        // than the requested page.
        if (p > 0) gset(45, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("◀ Previous", ChatFormatting.YELLOW))
                .setCallback((index, type, action, gui) -> new ShopCategoryGui(getPlayer(), catIndex, p - 1).open()));
        gset(48, new GuiElementBuilder(Items.CHEST).setName(EcoUtil.plain("← Categories", ChatFormatting.AQUA))
                .setCallback((index, type, action, gui) -> new ShopGui(getPlayer(), 0).open()));
        gset(49, new GuiElementBuilder(Items.PAPER).setName(EcoUtil.plain("Page " + (p + 1) + " / " + totalPages, ChatFormatting.WHITE)));
        // While selling is disabled the notice takes slot 50; otherwise that slot keeps its pane.
        if (SellingClosed.active()) gset(50, SellingClosed.notice());
        gset(52, new GuiElementBuilder(Items.BARRIER).setName(EcoUtil.plain("✖ Close", ChatFormatting.RED))
                .setCallback((index, type, action, gui) -> close()));
        if (p < totalPages - 1) gset(53, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("Next ▶", ChatFormatting.YELLOW))
                .setCallback((index, type, action, gui) -> new ShopCategoryGui(getPlayer(), catIndex, p + 1).open()));
    }
}
