/*
 * Plain data for one buy order: its creator by UUID and name, an item id, the total and
 * still-remaining quantity, the price per item, and a creation value.
 */
package com.brireza.orders;

import java.util.UUID;

public class Order {
    public int id;
    public UUID creator;
    public String creatorName;
    public String itemId;
    public int totalQty;
    public int remainingQty;
    public long pricePerItem;
    public long created;

    public Order() {}

    public Order(int id, UUID creator, String creatorName, String itemId, int totalQty, long pricePerItem, long created) {
        this.id = id;
        this.creator = creator;
        this.creatorName = creatorName;
        this.itemId = itemId;
        this.totalQty = totalQty;
        // A new order starts fully outstanding.
        this.remainingQty = totalQty;
        this.pricePerItem = pricePerItem;
        this.created = created;
    }
}
