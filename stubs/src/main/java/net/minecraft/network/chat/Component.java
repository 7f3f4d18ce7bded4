// Stand-in for Minecraft's chat text (the game is not served by any registry reachable here).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** The plain text of this component and everything appended to it. */
    String getString();

    MutableComponent copy();
}
