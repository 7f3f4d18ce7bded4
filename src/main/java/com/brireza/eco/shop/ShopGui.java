/*
 * Lists every loaded shop category as a clickable icon in a 6-row chest, 45 per page; clicking one
 * opens page 0 of ShopCategoryGui for that category's list index. The bottom row holds paging
 * arrows, the player's balance, a selling-closed notice when selling is disabled, and a close
 * button. Paging opens a new ShopGui, and closing flushes the player's ShopSession.
 */
package com.brireza.eco.shop;

import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;

/** Top-level shop: a paged listing of the configured shop categories. */
public class ShopGui extends SimpleGui {
    /**
     * Slots 0-44 hold category icons; slots 45-53 form the bottom bar.
     */
    private static final int PER_PAGE = 45;

    private final int page;

    public ShopGui(ServerPlayer player, int page) {
        super(MenuType.GENERIC_9x6, player, false);
        this.page = page;
        // The title carries the "Not Buying" suffix while selling is disabled.
        setTitle(SellingClosed.title("Shop"));
        build();
    }

    // Builds the element and places it in the given slot.
    private void gset(int slot, GuiElementBuilder b) { setSlot(slot, b.build()); }

    // Closing the shop flushes the player's shop session.
    @Override
    public void onManualClose() { ShopSession.flush(getPlayer()); super.onManualClose(); }

    @Override
    public void onPlayerClose(boolean alreadyClosed) { ShopSession.flush(getPlayer()); super.onPlayerClose(alreadyClosed); }

    private void build() {
        List<ShopConfig.Category> cats = ShopConfig.categories();
        // Ceiling division with a minimum of one page, so an empty config still shows one page of
        // cleared slots and the bar.
        int totalPages = Math.max(1, (cats.size() + PER_PAGE - 1) / PER_PAGE);
        // Clamps the requested page into range, for example page 3 with only 1 page becomes page
        // index 0.
        int p = Math.max(0, Math.min(page, totalPages - 1));
        int start = p * PER_PAGE;

        for (int slot = 0; slot < PER_PAGE; slot++) {
            int idx = start + slot;
            if (idx >= cats.size()) { clearSlot(slot); continue; }
            ShopConfig.Category c = cats.get(idx);
            // The click passes the list index, which ShopCategoryGui resolves again through
            // ShopConfig.category, so a reload that reorders files changes what an already open
            // screen's icon leads to.
            final int catIndex = idx;
            // A category without category_item falls back to a chest icon.
            gset(slot, new GuiElementBuilder(EcoUtil.item(c.icon == null ? "minecraft:chest" : c.icon))
                    .setName(EcoUtil.plain(c.name, ChatFormatting.YELLOW))
                    .addLoreLine(EcoUtil.plain(c.items.size() + " item(s)", ChatFormatting.GRAY))
                    .addLoreLine(EcoUtil.plain("Click to browse", ChatFormatting.DARK_GRAY))
                    .setCallback((index, type, action, gui) -> new ShopCategoryGui(getPlayer(), catIndex, 0).open()));
        }

        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // Panes go down first, so each button below replaces only its own slot.
        for (int s = 45; s <= 53; s++) gset(s, pane);

        if (p > 0) gset(45, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("◀ Previous", ChatFormatting.YELLOW))
                .setCallback((index, type, action, gui) -> new ShopGui(getPlayer(), p - 1).open()));
        // The balance is read once when the screen is built and does not refresh while it stays
        // open.
        gset(49, new GuiElementBuilder(Items.SUNFLOWER)
                .setName(EcoUtil.plain("Your balance: ", ChatFormatting.GRAY)
                        .append(EcoUtil.plain(EcoUtil.money(BalanceManager.get(getPlayer().getUUID())), ChatFormatting.GREEN))));
        if (SellingClosed.active()) gset(50, SellingClosed.notice());
        gset(52, new GuiElementBuilder(Items.BARRIER).setName(EcoUtil.plain("✖ Close", ChatFormatting.RED))
                .setCallback((index, type, action, gui) -> close()));
        if (p < totalPages - 1) gset(53, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("Next ▶", ChatFormatting.YELLOW))
                .setCallback((index, type, action, gui) -> new ShopGui(getPlayer(), p + 1).open()));
    }
}
