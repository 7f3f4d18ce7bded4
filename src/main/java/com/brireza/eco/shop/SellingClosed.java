/*
 * Wraps the economy config's selling switch so the shop screens can ask whether selling is off,
 * tell a player why, and build the red title suffix, barrier button and paper notice that show it.
 * Every piece reads the config again on each call, so a changed setting appears the next time a
 * screen is built.
 */
package com.brireza.eco.shop;

import com.brireza.eco.EconomyConfig;
import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

/** Centralises the selling-closed gate + the GUI pieces (title tag, locked button, notice). */
public final class SellingClosed {
    private SellingClosed() {}

    /**
     * Closed is the inverse of the config flag: true only while selling is disabled.
     */
    public static boolean active() { return !EconomyConfig.sellingEnabled(); }

    public static String message() { return EconomyConfig.sellingDisabledMessage(); }

    public static void tell(ServerPlayer player) {
        player.sendSystemMessage(EcoUtil.plain(message(), ChatFormatting.RED));
    }

    static MutableComponent title(String base) {
        MutableComponent t = EcoUtil.plain(base, ChatFormatting.DARK_GREEN);
        // The red suffix is appended only while closed; otherwise the dark-green base text is
        // returned unchanged.
        return active() ? t.append(EcoUtil.plain(" — Not Buying", ChatFormatting.RED)) : t;
    }

    /** A disabled barrier button carrying the closed note. */
    static GuiElementBuilder barrier(String label) {
        return new GuiElementBuilder(Items.BARRIER)
                .setName(EcoUtil.plain(label + " Disabled", ChatFormatting.RED))
                .addLoreLine(EcoUtil.plain(message(), ChatFormatting.GRAY));
    }

    /** A prominent closed-notice item to drop into GUIs. */
    static GuiElementBuilder notice() {
        return new GuiElementBuilder(Items.PAPER)
                .setName(EcoUtil.plain("Selling Closed", ChatFormatting.RED))
                .addLoreLine(EcoUtil.plain(message(), ChatFormatting.GRAY));
    }
}
