// Stand-in for Minecraft's chat text (the game is not served by any registry reachable here):
// a literal with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return withStyle(s -> s.withColor(TextColor.fromRgb(format.getColor())));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text);
        c.style = style;
        // Each sibling is copied too in this stub, whereas the game's copy puts the same sibling
        // objects into a new list.
        for (Component s : siblings) c.siblings.add(s.copy());
        return c;
    }
}
