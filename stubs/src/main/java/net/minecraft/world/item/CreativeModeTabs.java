// Stand-in for Minecraft's creative inventory tabs (the game is not served by any registry reachable here):
// one category tab for each group of Items, and the search tab holding every item.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    private static final List<CreativeModeTab> ALL = new ArrayList<>();

    private CreativeModeTabs() {}

    /** The tabs, registered on first use. */
    public static List<CreativeModeTab> allTabs() {
        if (ALL.isEmpty()) {
            for (String path : Items.TABS.keySet()) {
                ALL.add(BuiltInRegistries.CREATIVE_MODE_TAB.register(path,
                        new CreativeModeTab(CreativeModeTab.Type.CATEGORY, Component.literal(Item.nameOf(path)))));
            }
            ALL.add(BuiltInRegistries.CREATIVE_MODE_TAB.register("search",
                    new CreativeModeTab(CreativeModeTab.Type.SEARCH, Component.literal("Search Items"))));
        }
        return ALL;
    }

    /** Fills every tab's display items; the operator tab only {@code withOperatorItems}. */
    public static void tryRebuildTabContents(FeatureFlagSet features, boolean withOperatorItems, RegistryAccess registries) {
        for (CreativeModeTab tab : allTabs()) {
            tab.displayItems.clear();
            String path = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).getPath();
            if (path.equals("op_blocks") && !withOperatorItems) continue;
            for (Map.Entry<String, List<Item>> e : Items.TABS.entrySet()) {
                if (!e.getKey().equals(path) && !(path.equals("search") && !e.getKey().equals("op_blocks"))) continue;
                for (Item item : e.getValue()) tab.displayItems.add(new ItemStack(item));
            }
        }
    }
}
