// Stand-in for Minecraft's text style (the game is not served by any registry reachable here).
package net.minecraft.network.chat;

public record Style(TextColor color, Boolean italic) {
    public static final Style EMPTY = new Style(null, null);

    public Style withItalic(Boolean italic) { return new Style(color, italic); }

    public Style withColor(TextColor color) { return new Style(color, italic); }
}
