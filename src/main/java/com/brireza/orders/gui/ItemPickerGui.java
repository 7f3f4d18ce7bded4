/*
 * A paged, filterable chooser of catalog items: the top 45 slots of a 54-slot chest hold items,
 * and the bottom row holds controls. Each instance has a fixed page, category and search. Paging,
 * cycling the category and searching each build and open a new picker that carries the same onPick
 * and onCancel callbacks. Clicking an item only passes it to onPick, and the Cancel button only
 * runs onCancel, so the caller decides which screen follows.
 */
package com.brireza.orders.gui;

import com.brireza.orders.OrderItemCatalog;
import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SignGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Paged, searchable item picker used to choose the item for a new order.
 *
 * - 45 item slots (54-size chest: rows 0–4), bottom row controls.
 * - Filter by category (cycles through all and the catalog's categories).
 * - Search by name via a sign prompt.
 *
 * On selection it hands the chosen {@link Item} to the supplied callback.
 */
public class ItemPickerGui extends SimpleGui {

    /**
     * Forty-five is five rows of nine, the chest rows above the control row.
     */
    private static final int PER_PAGE = 45;

    /**
     * The page may be out of range; build() clamps it rather than the constructor.
     */
    private final int page;
    /**
     * An empty string means no category filter.
     */
    private final String category;
    private final String search;
    private final Consumer<Item> onPick;
    private final Runnable onCancel;

    public ItemPickerGui(ServerPlayer player, int page, String category, String search, Consumer<Item> onPick, Runnable onCancel) {
        super(MenuType.GENERIC_9x6, player, false);
        this.page = page;
        // Null category and search become "", so build() and the cycle logic can call isEmpty and
        // indexOf without null checks.
        this.category = category == null ? "" : category;
        this.search = search == null ? "" : search;
        this.onPick = onPick;
        this.onCancel = onCancel;
        this.setTitle(EcoUtil.plain("Choose an item", ChatFormatting.DARK_GREEN));
        build();
    }

    private void gset(int slot, GuiElementBuilder b) {
        this.setSlot(slot, b.build());
    }

    /**
     * The cycle starts with "" (all) and follows with the catalog's categories in the order they
     * are returned.
     */
    private List<String> categoryCycle() {
        List<String> l = new ArrayList<>();
        l.add(""); // all
        l.addAll(OrderItemCatalog.categories());
        return l;
    }

    private void build() {
        List<Item> items = OrderItemCatalog.items(category, search);
        // This is ceiling division with at least one page; 0 items gives 1 page, 45 gives 1, and
        // 46 gives 2.
        int totalPages = Math.max(1, (items.size() + PER_PAGE - 1) / PER_PAGE);
        // The requested page is clamped to the last page; page 5 with only 2 pages shows page
        // index 1.
        int p = Math.max(0, Math.min(page, totalPages - 1));
        int start = p * PER_PAGE;

        for (int slot = 0; slot < PER_PAGE; slot++) {
            int idx = start + slot;
            // Slots past the end of the list are cleared, so the last page can be partly empty.
            if (idx >= items.size()) { clearSlot(slot); continue; }
            Item it = items.get(idx);
            gset(slot, new GuiElementBuilder(it)
                    .setName(EcoUtil.plain("").append(EcoUtil.displayName(it).copy()))
                    .addLoreLine(EcoUtil.plain("Click to select", ChatFormatting.GRAY))
                    .setCallback((i, t, a, g) -> onPick.accept(it)));
        }

        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // The controls below overwrite these panes; the Previous and Next slots keep their pane
        // when there is no page in that direction.
        for (int s = 45; s <= 53; s++) gset(s, pane);

        if (p > 0) gset(45, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("◀ Previous", ChatFormatting.YELLOW))
                .setCallback((i, t, a, g) -> new ItemPickerGui(getPlayer(), p - 1, category, search, onPick, onCancel).open()));

        // Category cycle
        gset(47, new GuiElementBuilder(Items.HOPPER).setName(EcoUtil.plain("Category: " + (category.isEmpty() ? "All" : category), ChatFormatting.AQUA))
                .addLoreLine(EcoUtil.plain("Click to cycle", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> {
                    List<String> cyc = categoryCycle();
                    // With cycle ["", "a", "b"], "b" is at index 2, so the next is (2+1)%3 = 0,
                    // which is All; a category missing from the cycle gives -1, which becomes 0,
                    // and the cycle moves on to index 1.
                    int current = Math.max(0, cyc.indexOf(category));
                    String next = cyc.get((current + 1) % cyc.size());
                    // Changing the category resets to page 0 and keeps the search text.
                    new ItemPickerGui(getPlayer(), 0, next, search, onPick, onCancel).open();
                }));

        // Search
        gset(48, new GuiElementBuilder(Items.OAK_SIGN).setName(EcoUtil.plain("Search: " + (search.isEmpty() ? "—" : search), ChatFormatting.AQUA))
                .addLoreLine(EcoUtil.plain("Click to type a name", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> promptSearch()));

        gset(49, new GuiElementBuilder(Items.PAPER).setName(EcoUtil.plain("Page " + (p + 1) + " / " + totalPages, ChatFormatting.WHITE))
                .addLoreLine(EcoUtil.plain(items.size() + " item(s)", ChatFormatting.GRAY)));

        gset(51, new GuiElementBuilder(Items.BARRIER).setName(EcoUtil.plain("✖ Cancel", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> onCancel.run()));

        if (p < totalPages - 1) gset(53, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("Next ▶", ChatFormatting.YELLOW))
                .setCallback((i, t, a, g) -> new ItemPickerGui(getPlayer(), p + 1, category, search, onPick, onCancel).open()));
    }

    private void promptSearch() {
        SignGui sign = new SignGui(getPlayer()) {
            @Override
            public void onManualClose() {
                // The trimmed first line becomes the new search, and a blank line clears it; the
                // category is kept and the page resets to 0.
                String q = this.getLine(0).getString().trim();
                new ItemPickerGui(getPlayer(), 0, category, q, onPick, onCancel).open();
            }
        };
        sign.setLine(1, Component.literal("^^^^^^^^^^^^^^^"));
        sign.setLine(2, Component.literal("Search item name"));
        sign.open();
    }
}
