// Stand-in for sgui (not served by any registry reachable here): a chest screen whose slots hold
// elements (clicked) or container slots (items moved in). Opening one over another screen runs only
// the old one's onRemoved; closing runs all its close hooks.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElement;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SimpleGui implements GuiInterface {
    private final ServerPlayer player;
    private final Object[] slots;
    private Component title = Component.empty();

    /** {@code manipulatePlayerSlots}: whether the player's own inventory rows belong to the screen; the stand-in shows only the chest rows. */
    public SimpleGui(MenuType type, ServerPlayer player, boolean manipulatePlayerSlots) {
        this.player = player;
        this.slots = new Object[type.getSize()];
    }

    public void setTitle(Component title) { this.title = title; }

    public void setSlot(int index, GuiElement element) { slots[index] = element; }

    public void setSlot(int index, Slot slot) { slots[index] = slot; }

    public void clearSlot(int index) { slots[index] = null; }

    public int getSize() { return slots.length; }

    public ServerPlayer getPlayer() { return player; }

    public boolean open() {
        if (player.screen instanceof SimpleGui old && old != this) old.onRemoved();
        player.screen = this;
        for (String l : describe()) player.level().getServer().print("[" + player.getGameProfile().name() + "] " + l);
        return true;
    }

    @Override
    public void close() {
        if (player.screen != this) return;
        player.screen = null;
        onPlayerClose(true);
        onManualClose();
        onRemoved();
    }

    public void onManualClose() {}

    public void onPlayerClose(boolean alreadyClosed) {}

    @Override
    public void onTick() {}

    public void onRemoved() {}

    /** The player clicks a slot: an element's callback runs. False when the slot holds no element. */
    public boolean click(int index, boolean shift) {
        if (!(slots[index] instanceof GuiElement e)) return false;
        if (e.callback() != null) e.callback().click(index, shift ? ClickType.MOUSE_LEFT_SHIFT : ClickType.MOUSE_LEFT, null, this);
        return true;
    }

    /** The player moves up to {@code count} of an item from the inventory into the container slots; returns how many moved. */
    public int put(Item item, int count) {
        Inventory inv = player.getInventory();
        int moved = 0;
        for (int i = 0; i < inv.getContainerSize() && moved < count; i++) {
            ItemStack from = inv.getItem(i);
            if (from.isEmpty() || from.getItem() != item) continue;
            for (int pass = 0; pass < 2; pass++) {
                for (Object o : slots) {
                    if (!(o instanceof Slot slot) || from.isEmpty() || moved >= count) continue;
                    ItemStack to = slot.getItem();
                    if (pass == 0 ? to.isEmpty() || !ItemStack.isSameItemSameComponents(to, from) : !to.isEmpty()) continue;
                    if (pass == 1) {
                        slot.set(to = from.copy());
                        to.setCount(0);
                    }
                    int n = Math.min(Math.min(count - moved, from.getCount()), from.getMaxStackSize() - to.getCount());
                    to.setCount(to.getCount() + n);
                    from.shrink(n);
                    moved += n;
                }
            }
        }
        return moved;
    }

    @Override
    public List<String> describe() {
        List<String> out = new ArrayList<>(List.of("== " + title.getString() + " =="));
        for (int i = 0; i < slots.length; i++) {
            ItemStack stack;
            Component name;
            List<Component> lore = List.of();
            if (slots[i] instanceof GuiElement e) {
                stack = e.stack();
                name = e.name();
                lore = e.lore();
                if (name.getString().isEmpty()) continue; // a filler pane
            } else if (slots[i] instanceof Slot s && !s.getItem().isEmpty()) {
                stack = s.getItem();
                name = stack.getHoverName();
            } else {
                continue;
            }
            StringBuilder sb = new StringBuilder("  slot " + i + ": " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                    + " x" + stack.getCount() + " \"" + name.getString() + "\"");
            for (Component l : lore) sb.append(" | ").append(l.getString());
            out.add(sb.toString());
        }
        return out;
    }
}
