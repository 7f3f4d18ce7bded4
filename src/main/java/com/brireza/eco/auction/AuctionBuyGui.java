/*
 * Shows a 27-slot confirmation screen for one auction listing. The listing's item sits in the
 * centre with its price, its seller and the viewer's balance, with a buy button on its left and a
 * cancel button on its right. The listing is looked up by id when the screen is built, and a
 * missing listing shows a barrier that leads back to the list. Confirming hands the id to
 * AuctionManager.buy and then reopens the auction list.
 */
package com.brireza.eco.auction;

import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Confirm-purchase modal shown before committing an auction buy. */
public class AuctionBuyGui extends SimpleGui {

    private final int listingId;

    public AuctionBuyGui(ServerPlayer player, int listingId) {
        super(MenuType.GENERIC_9x3, player, false);
        this.listingId = listingId;
        this.setTitle(EcoUtil.plain("Confirm Purchase", ChatFormatting.DARK_GREEN));
        build();
    }

    private void gset(int slot, GuiElementBuilder b) { this.setSlot(slot, b.build()); }

    private void build() {
        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY)).setName(Component.empty());
        // Every slot gets a pane first; the later gset calls overwrite slots 11, 13 and 15.
        for (int s = 0; s < this.getSize(); s++) gset(s, pane);

        Listing l = AuctionManager.byId(listingId);
        if (l == null) {
            // Going back, like cancelling, opens a fresh list at page 0 with the default sort and
            // no filter or search, not the view the player came from.
            gset(13, new GuiElementBuilder(Items.BARRIER).setName(EcoUtil.plain("Listing no longer available", ChatFormatting.RED))
                    .setCallback((i, t, a, g) -> new AuctionListGui(this.getPlayer()).open()));
            return;
        }

        ItemStack stack = l.stack();
        // Lore lines are added to a copy, leaving the stack returned by l.stack() untouched.
        gset(13, new GuiElementBuilder(stack.copy())
                .addLoreLine(EcoUtil.plain("Price: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(l.price), ChatFormatting.GOLD)))
                .addLoreLine(EcoUtil.plain("Seller: ", ChatFormatting.GRAY).append(EcoUtil.plain(l.sellerName, ChatFormatting.AQUA)))
                .addLoreLine(EcoUtil.plain("Your balance: ", ChatFormatting.GRAY).append(EcoUtil.plain(EcoUtil.money(BalanceManager.get(this.getPlayer().getUUID())), ChatFormatting.GREEN))));

        gset(11, new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.LIME))
                .setName(EcoUtil.plain("✔ Buy for " + EcoUtil.money(l.price), ChatFormatting.GREEN))
                .setCallback((i, t, a, g) -> {
                    this.close();
                    // The id, not the listing read during build, is passed, and the list is opened
                    // after buy returns so it is built from the post-purchase state.
                    AuctionManager.buy(this.getPlayer(), listingId);
                    new AuctionListGui(this.getPlayer()).open();
                }));
        gset(15, new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.RED))
                .setName(EcoUtil.plain("✖ Cancel", ChatFormatting.RED))
                .setCallback((i, t, a, g) -> new AuctionListGui(this.getPlayer()).open()));
    }
}
