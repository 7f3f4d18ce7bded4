// Stand-in for Minecraft's built-in registries (the game is not served by any registry reachable here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>("minecraft:air");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(null);

    static { // fill the item registry on first use, as the game's bootstrap does
        try {
            Class.forName(Items.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private BuiltInRegistries() {}
}
