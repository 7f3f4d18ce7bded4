// Stand-in for Minecraft's screen types (the game is not served by any registry reachable here): chests of 3 and 6 rows.
package net.minecraft.world.inventory;

public final class MenuType {
    public static final MenuType GENERIC_9x3 = new MenuType(3);
    public static final MenuType GENERIC_9x6 = new MenuType(6);

    private final int rows;

    private MenuType(int rows) { this.rows = rows; }

    public int getSize() { return rows * 9; }
}
