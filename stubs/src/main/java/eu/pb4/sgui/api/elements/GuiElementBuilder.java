// Stand-in for sgui (not served by any registry reachable here): builds a GuiElement.
package eu.pb4.sgui.api.elements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GuiElementBuilder {
    private final ItemStack stack;
    private final List<Component> lore = new ArrayList<>();
    private Component name;
    private GuiElement.ClickCallback callback;

    public GuiElementBuilder(Item item) { this(new ItemStack(item)); }

    public GuiElementBuilder(ItemStack stack) { this.stack = stack.copy(); }

    public GuiElementBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public GuiElementBuilder addLoreLine(Component line) {
        lore.add(line);
        return this;
    }

    public GuiElementBuilder setCount(int count) {
        stack.setCount(count);
        return this;
    }

    public GuiElementBuilder setCallback(GuiElement.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public GuiElement build() {
        return new GuiElement(stack.copy(), name == null ? stack.getHoverName() : name, List.copyOf(lore), callback);
    }
}
