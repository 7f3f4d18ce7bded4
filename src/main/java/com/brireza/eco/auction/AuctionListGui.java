/*
 * Builds a 54-slot auction browser. The top five rows show one page of the listings that
 * AuctionManager.view returns for the current sort, category filter and search, and the bottom row
 * holds the controls. Nothing changes in place: every button, and every sign prompt when it
 * closes, opens a new AuctionListGui that carries the page, sort, filter and search forward.
 * Clicks on a listing either cancel the player's own listing or open AuctionBuyGui, and the sell
 * button lists the held item at a typed price.
 */
package com.brireza.eco.auction;

import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.collection.CollectionBox;
import com.brireza.eco.shop.ShopConfig;
import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SignGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Paged, filterable (category) and searchable browser for the auction house. */
public class AuctionListGui extends SimpleGui {

    /**
     * The 45 listing slots fill rows 0–4 (slots 0–44) of the 9x6 menu; row 5 (slots 45–53) is the
     * control bar.
     */
    private static final int PER_PAGE = 45;

    /**
     * May be out of range; build() clamps it against the current listing count.
     */
    private int page;
    private AuctionManager.Sort sort;
    /** Category filter; "" = all. */
    private String filter;
    /** Item name search; "" = no search. */
    private String search;

    public AuctionListGui(ServerPlayer player) {
        this(player, 0, AuctionManager.Sort.NEWEST, "", "");
    }

    public AuctionListGui(ServerPlayer player, int page, AuctionManager.Sort sort, String filter, String search) {
        super(MenuType.GENERIC_9x6, player, false);
        this.page = page;
        this.sort = sort;
        // A null filter or search becomes the empty string, which means no restriction.
        this.filter = filter == null ? "" : filter;
        this.search = search == null ? "" : search;
        this.setTitle(EcoUtil.plain("Auction House", ChatFormatting.DARK_GREEN));
        build();
    }

    private void gset(int slot, GuiElementBuilder b) { this.setSlot(slot, b.build()); }

    /** Categories cycled for the filter button: "" then each shop category then "Other". */
    private List<String> filterCycle() {
        List<String> cats = new ArrayList<>();
        cats.add("");
        for (ShopConfig.Category c : ShopConfig.categories()) cats.add(c.name);
        cats.add("Other");
        return cats;
    }

    private void build() {
        List<Listing> listings = AuctionManager.view(sort, filter, search);
        // Ceiling division with at least one page: 100 listings give (100 + 44) / 45 = 3 pages.
        // Requesting page 5 clamps p to 2, so start is 90, slots 0–9 show listings 90–99 and slots
        // 10–44 are cleared. With no listings there is one empty page.
        int totalPages = Math.max(1, (listings.size() + PER_PAGE - 1) / PER_PAGE);
        int p = Math.max(0, Math.min(page, totalPages - 1));

        int start = p * PER_PAGE;
        for (int slot = 0; slot < PER_PAGE; slot++) {
            int idx = start + slot;
            if (idx >= listings.size()) { this.clearSlot(slot); continue; }
            gset(slot, listingElement(listings.get(idx)));
        }

        // Control bar (row 5)
        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // Panes fill the whole bar first, so slots 45 and 53 stay plain panes when there is no
        // previous or next page.
        for (int s = 45; s <= 53; s++) gset(s, pane);

        if (p > 0) {
            // Navigation uses the clamped p, not the page field.
            gset(45, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("◀ Previous", ChatFormatting.YELLOW))
                    .setCallback((i, t, a, g) -> new AuctionListGui(this.getPlayer(), p - 1, sort, filter, search).open()));
        }
        // Changing the sort or the filter goes back to page 0 and keeps the other settings.
        gset(46, new GuiElementBuilder(Items.COMPARATOR).setName(EcoUtil.plain("Sort: " + sortLabel(), ChatFormatting.AQUA))
                .addLoreLine(EcoUtil.plain("Click to change", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> new AuctionListGui(this.getPlayer(), 0, nextSort(), filter, search).open()));
        gset(47, new GuiElementBuilder(Items.HOPPER).setName(EcoUtil.plain("Filter: " + (filter.isEmpty() ? "All" : filter), ChatFormatting.AQUA))
                .addLoreLine(EcoUtil.plain("Click to cycle category", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> new AuctionListGui(this.getPlayer(), 0, sort, nextFilter(), search).open()));
        gset(48, new GuiElementBuilder(Items.OAK_SIGN).setName(EcoUtil.plain("Search: " + (search.isEmpty() ? "—" : search), ChatFormatting.AQUA))
                .addLoreLine(EcoUtil.plain("Click to type a name", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> promptSearch()));
        gset(49, new GuiElementBuilder(Items.PAPER).setName(EcoUtil.plain("Page " + (p + 1) + " / " + totalPages, ChatFormatting.WHITE))
                .addLoreLine(EcoUtil.plain(listings.size() + " listing(s)", ChatFormatting.GRAY))
                .addLoreLine(EcoUtil.plain("Balance: " + EcoUtil.money(BalanceManager.get(this.getPlayer().getUUID())), ChatFormatting.GREEN)));

        gset(50, new GuiElementBuilder(Items.WRITABLE_BOOK)
                .setName(EcoUtil.plain("✚ Sell held item", ChatFormatting.GREEN))
                .addLoreLine(EcoUtil.plain("Hold an item, click, then type a price", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> promptSellPrice()));
        // The count is read at build time; claiming reopens the same page so the count refreshes.
        int pending = CollectionBox.pendingCount(this.getPlayer().getUUID());
        gset(51, new GuiElementBuilder(pending > 0 ? Items.CHEST_MINECART : Items.MINECART)
                .setName(EcoUtil.plain("📦 Collection: " + pending + " waiting", pending > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY))
                .addLoreLine(EcoUtil.plain("Click to claim purchased/returned items", ChatFormatting.GRAY))
                .setCallback((i, t, a, g) -> { CollectionBox.claim(this.getPlayer()); new AuctionListGui(this.getPlayer(), p, sort, filter, search).open(); }));
        gset(52, new GuiElementBuilder(Items.BARRIER).setName(EcoUtil.plain("✖ Close", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> this.close()));

        if (p < totalPages - 1) {
            gset(53, new GuiElementBuilder(Items.ARROW).setName(EcoUtil.plain("Next ▶", ChatFormatting.YELLOW))
                    .setCallback((i, t, a, g) -> new AuctionListGui(this.getPlayer(), p + 1, sort, filter, search).open()));
        }
    }

    private GuiElementBuilder listingElement(Listing l) {
        // Ownership is fixed when the element is built and decides both the lore hint and the
        // click behaviour.
        boolean owner = l.seller.equals(this.getPlayer().getUUID());
        ItemStack stack = l.stack();
        GuiElementBuilder b = new GuiElementBuilder(stack.copy())
                .addLoreLine(EcoUtil.plain("Price: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(l.price), ChatFormatting.GOLD)))
                .addLoreLine(EcoUtil.plain("Seller: ", ChatFormatting.GRAY).append(EcoUtil.plain(l.sellerName, ChatFormatting.AQUA)))
                .addLoreLine(Component.empty())
                .addLoreLine(owner
                        ? EcoUtil.plain("✖ Shift-click to cancel", ChatFormatting.RED)
                        : EcoUtil.plain("▶ Click to buy", ChatFormatting.GREEN));
        b.setCallback((index, type, action, gui) -> {
            // Re-check the listing in case it was bought or cancelled meanwhile.
            Listing fresh = AuctionManager.byId(l.id);
            // The listing is gone, so the list is simply rebuilt. These reopen calls pass the page
            // field as stored, which the new build clamps again.
            if (fresh == null) { new AuctionListGui(this.getPlayer(), page, sort, filter, search).open(); return; }
            // Owner plain clicks fall through both branches and do nothing; a non-owner's click,
            // shifted or not, opens the confirmation screen.
            if (owner && type.shift) {
                AuctionManager.cancel(this.getPlayer(), fresh.id);
                new AuctionListGui(this.getPlayer(), page, sort, filter, search).open();
            } else if (!owner) {
                new AuctionBuyGui(this.getPlayer(), fresh.id).open();
            }
        });
        return b;
    }

    private String sortLabel() {
        // NEWEST and any other constant not named here are labelled Newest.
        return switch (sort) {
            case PRICE_ASC -> "Price ↑";
            case PRICE_DESC -> "Price ↓";
            default -> "Newest";
        };
    }

    private AuctionManager.Sort nextSort() {
        // Cycles NEWEST to PRICE_ASC to PRICE_DESC and back; any other constant restarts at
        // NEWEST.
        return switch (sort) {
            case NEWEST -> AuctionManager.Sort.PRICE_ASC;
            case PRICE_ASC -> AuctionManager.Sort.PRICE_DESC;
            default -> AuctionManager.Sort.NEWEST;
        };
    }

    private String nextFilter() {
        List<String> cycle = filterCycle();
        // A filter no longer in the cycle, such as a category removed from the shop config, gives
        // -1 and is treated as All. With categories A and B the cycle is "", A, B, Other, and from
        // Other (3 + 1) % 4 wraps to "".
        int idx = Math.max(0, cycle.indexOf(filter));
        return cycle.get((idx + 1) % cycle.size());
    }

    /** Prompts for a name search via a sign. */
    private void promptSearch() {
        SignGui sign = new SignGui(this.getPlayer()) {
            @Override
            public void onManualClose() {
                String q = this.getLine(0).getString().trim();
                new AuctionListGui(this.getPlayer(), 0, sort, filter, q).open();
            }
        };
        sign.setLine(1, Component.literal("^^^^^^^^^^^^^^^"));
        sign.setLine(2, Component.literal("Search item name"));
        sign.open();
    }

    /** Prompts via a sign for the price of the held item, then lists it. */
    private void promptSellPrice() {
        // Checked before the sign opens so an empty hand never reaches the price prompt; the
        // player is sent back to the same view.
        if (this.getPlayer().getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            this.getPlayer().sendSystemMessage(EcoUtil.plain("Hold the item you want to sell first.", ChatFormatting.RED));
            new AuctionListGui(this.getPlayer(), page, sort, filter, search).open();
            return;
        }
        SignGui sign = new SignGui(this.getPlayer()) {
            @Override
            public void onManualClose() {
                // Every non-digit is dropped, so "1,500" becomes 1500 and "-5" becomes 5. Text
                // with no digits gives 0, and a digit run too long for a long fails parsing and
                // also gives 0.
                String raw = this.getLine(0).getString().replaceAll("[^0-9]", "");
                long price = 0;
                if (!raw.isEmpty()) {
                    try { price = Long.parseLong(raw); } catch (NumberFormatException ignored) { price = 0; }
                }
                // A zero price, from blank, non-numeric or overflowing input, cancels and returns
                // to the current page without listing anything.
                if (price <= 0) {
                    new AuctionListGui(this.getPlayer(), page, sort, filter, search).open();
                    return;
                }
                AuctionManager.listHeldItem(this.getPlayer(), price);
                new AuctionListGui(this.getPlayer(), 0, sort, filter, search).open();
            }
        };
        sign.setLine(1, Component.literal("^^^^^^^^^^^^^^^"));
        sign.setLine(2, Component.literal("Price for held item"));
        sign.open();
    }
}
