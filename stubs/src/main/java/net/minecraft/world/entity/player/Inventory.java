// Stand-in for Minecraft's player inventory (the game is not served by any registry reachable here):
// 36 slots, the first 9 the hotbar, one of them selected (the main hand).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private final ServerPlayer player;
    public int selected;

    public Inventory(ServerPlayer player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return INVENTORY_SIZE; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /**
     * Tops up stacks of the same item and components to their max stack size, then fills empty slots.
     * What did not fit stays in {@code stack}; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
                ItemStack s = items[i];
                if (pass == 0 ? s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack) : !s.isEmpty()) continue;
                if (pass == 1) {
                    items[i] = s = stack.copy();
                    s.setCount(0);
                }
                int move = Math.min(stack.getCount(), stack.getMaxStackSize() - s.getCount());
                s.setCount(s.getCount() + move);
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit is dropped at the player's feet, which is said on the console. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.level().getServer().print("* " + player.getGameProfile().name() + " dropped " + stack.getCount() + "x "
                    + stack.getHoverName().getString());
            stack.setCount(0);
        }
    }

    /** Marks the inventory for saving; the stand-in keeps it in memory only. */
    public void setChanged() {}
}
