package com.brireza.eco.util;

import com.brireza.eco.EconomyMod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

/**
 * Lossless item (de)serialization using the game's canonical {@link ItemStack#CODEC}, which
 * includes ALL component data (enchantments, names, lore, base-potion, etc.).
 */
public final class ItemCodec {
    /**
     * Set by init; ops() needs it before any encode or decode.
     */
    private static MinecraftServer server;

    private ItemCodec() {}

    public static void init(MinecraftServer s) { server = s; }

    private static RegistryOps<JsonElement> ops() {
        // Registry-aware ops are required because item components refer to registry entries such
        // as enchantments.
        return RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
    }

    /** Serialize a stack (preserving everything) to a JSON string; null on failure. */
    public static String encode(ItemStack stack) {
        try {
            // An encoding error yields an empty result, which becomes null here.
            return ItemStack.CODEC.encodeStart(ops(), stack)
                    .result().map(JsonElement::toString).orElse(null);
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to encode item stack", e);
            return null;
        }
    }

    /**
     * Build a single-item stack from an item definition: a base item id plus its
     * {@code /give}-style component patch (potions, enchants, names).
     */
    public static ItemStack fromDefinition(String id, JsonElement components) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        // The count is always 1; a definition describes a single item.
        o.addProperty("count", 1);
        if (components != null && !components.isJsonNull()) o.add("components", components);
        ItemStack s = decode(o.toString());
        // A rejected component patch still gives the bare item, and an unknown id gives a barrier.
        if (s.isEmpty()) s = new ItemStack(EcoUtil.item(id)); // fall back to the bare item
        return s;
    }

    /** Deserialize a JSON string back into a stack; returns empty stack on failure / null. */
    public static ItemStack decode(String json) {
        if (json == null) return ItemStack.EMPTY;
        try {
            JsonElement el = JsonParser.parseString(json);
            // Malformed JSON throws and a codec error gives an empty result; both end up as the
            // empty stack.
            return ItemStack.CODEC.parse(ops(), el).result().orElse(ItemStack.EMPTY);
        } catch (Exception e) {
            EconomyMod.LOGGER.error("Failed to decode item stack", e);
            return ItemStack.EMPTY;
        }
    }
}
