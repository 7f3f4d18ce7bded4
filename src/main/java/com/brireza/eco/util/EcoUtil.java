/*
 * Stateless helpers that turn ids, amounts and strings into the items and chat text the shop and
 * order code shows, plus file and broadcast utilities; item lookups return a barrier instead of
 * null, so callers always get something to display.
 */
package com.brireza.eco.util;

import com.brireza.eco.EconomyConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EcoUtil {
    private EcoUtil() {}

    /** Plain, colored text with italic disabled (so named items/lore don't render slanted). */
    public static MutableComponent plain(String s, ChatFormatting... fmt) {
        MutableComponent t = Component.literal(s);
        for (ChatFormatting f : fmt) t = t.withStyle(f);
        // Italic is switched off after the caller's formats are applied, so a passed
        // ChatFormatting.ITALIC would not survive.
        return t.withStyle(st -> st.withItalic(false));
    }

    public static String money(long amount) {
        // Digits are grouped with the default locale's separator, so 1234567 becomes the symbol
        // followed by 1,234,567 in an English locale.
        return EconomyConfig.currencySymbol() + String.format("%,d", amount);
    }

    public static Item item(String id) {
        Identifier key = id == null ? null : Identifier.tryParse(id);
        if (key == null) return Items.BARRIER;
        Item found = BuiltInRegistries.ITEM.getValue(key);
        // An unknown but well-formed id resolves to air through the item registry's default, so
        // air is handled the same as a missing item.
        return (found == null || found == Items.AIR) ? Items.BARRIER : found;
    }

    public static String itemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    public static Component displayName(Item item) {
        return new ItemStack(item).getHoverName();
    }

    /** Moves a data file that failed to load aside, so the next save does not write over what it held. */
    public static Path keepAside(Path f) {
        try {
            // The file is renamed beside itself with a .broken- suffix plus the current
            // milliseconds, which frees the original path for the next save. A failed move reaches
            // the caller as an unchecked exception.
            return Files.move(f, f.resolveSibling(f.getFileName() + ".broken-" + System.currentTimeMillis()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void broadcast(MinecraftServer server, Component message) {
        server.getPlayerList().broadcastSystemMessage(message, false);
    }
}
