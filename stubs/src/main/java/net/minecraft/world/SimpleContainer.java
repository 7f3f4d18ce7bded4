// Stand-in for Minecraft's plain item container (the game is not served by any registry reachable here).
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        clearContent();
    }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
}
