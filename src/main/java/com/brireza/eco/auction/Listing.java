package com.brireza.eco.auction;

import com.brireza.eco.util.ItemCodec;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** One listing in the global auction house. The item is held by the mod until bought or cancelled. */
public class Listing {
    public int id;
    public UUID seller;
    public String sellerName;
    public String itemJson;   // ItemCodec-encoded stack (made the instant it was listed)
    public long price;
    public long created;      // epoch millis

    /**
     * Transient so Gson does not write it. It is rebuilt from itemJson on the next stack() call.
     */
    private transient ItemStack cached;

    /**
     * Gson uses this constructor when reading auction.json.
     */
    public Listing() {}

    public Listing(int id, UUID seller, String sellerName, String itemJson, long price, long created) {
        this.id = id;
        this.seller = seller;
        this.sellerName = sellerName;
        this.itemJson = itemJson;
        this.price = price;
        this.created = created;
    }

    /** The decoded item stack (cached). Do not mutate the returned stack — copy() it instead. */
    public ItemStack stack() {
        // The stack is decoded once. Changing it would change what every later caller gets.
        if (cached == null) cached = ItemCodec.decode(itemJson);
        return cached;
    }
}
