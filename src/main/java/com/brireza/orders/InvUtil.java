package com.brireza.orders;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Counting, taking and fitting items in a player's main inventory (hotbar included). */
public final class InvUtil {
    private InvUtil() {}

    /** How many of the item the inventory holds. */
    public static int count(ServerPlayer player, Item item) {
        Inventory inv = player.getInventory();
        int n = 0;
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.getItem() == item) n += s.getCount();
        }
        return n;
    }

    /** Takes up to {@code amount} of the item; returns how many were taken. */
    public static int removeItems(ServerPlayer player, Item item, int amount) {
        Inventory inv = player.getInventory();
        int taken = 0;
        for (int i = 0; i < Inventory.INVENTORY_SIZE && taken < amount; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty() || s.getItem() != item) continue;
            int n = Math.min(amount - taken, s.getCount());
            s.shrink(n);
            if (s.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
            taken += n;
        }
        if (taken > 0) inv.setChanged();
        return taken;
    }

    /** How many of {@code stack} still fit: empty slots, and top-ups of matching stacks to the max stack size. */
    public static int freeSpaceFor(ServerPlayer player, ItemStack stack) {
        Inventory inv = player.getInventory();
        int max = stack.getMaxStackSize();
        int free = 0;
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) free += max;
            else if (ItemStack.isSameItemSameComponents(s, stack)) free += Math.max(0, max - s.getCount());
        }
        return free;
    }
}
