// Stand-in for Minecraft's screen slot (the game is not served by any registry reachable here): one place in a container.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final SimpleContainer container;
    private final int index;

    /**
     * Ignores x and y, unlike Minecraft.
     */
    public Slot(SimpleContainer container, int index, int x, int y) {
        this.container = container;
        this.index = index;
    }

    public ItemStack getItem() { return container.getItem(index); }

    public void set(ItemStack stack) { container.setItem(index, stack); }
}
