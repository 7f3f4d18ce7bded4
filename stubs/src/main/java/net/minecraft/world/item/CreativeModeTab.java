// Stand-in for Minecraft's creative inventory tab (the game is not served by any registry reachable here).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    public enum Type { CATEGORY, SEARCH }

    private final Type type;
    private final Component displayName;
    final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Type type, Component displayName) {
        this.type = type;
        this.displayName = displayName;
    }

    public Type getType() { return type; }

    public Component getDisplayName() { return displayName; }

    /** The items shown, as built by the last CreativeModeTabs.tryRebuildTabContents (none before it). */
    public List<ItemStack> getDisplayItems() { return displayItems; }
}
