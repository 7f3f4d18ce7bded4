// Stand-in for Minecraft's chat colours (the game is not served by any registry reachable here).
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN(0x00AA00), DARK_RED(0xAA0000), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555),
    GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), YELLOW(0xFFFF55), WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    /**
     * The game's returns Integer, null for formats such as BOLD.
     */
    public int getColor() { return color; }
}
