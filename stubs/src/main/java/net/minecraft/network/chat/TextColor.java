// Stand-in for Minecraft's text colour (the game is not served by any registry reachable here).
package net.minecraft.network.chat;

public record TextColor(int rgb) {
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }
}
