// Stand-in for sgui (not served by any registry reachable here): an item shown in a screen slot, with
// its name, lore lines and what a click on it does.
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record GuiElement(ItemStack stack, Component name, List<Component> lore, ClickCallback callback) {
    public interface ClickCallback {
        /** {@code action}: the raw slot action of the game's client; the stand-in has none and passes null. */
        void click(int index, ClickType type, Object action, SimpleGui gui);
    }
}
