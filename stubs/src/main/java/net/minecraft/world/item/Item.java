// Stand-in for Minecraft's item type (the game is not served by any registry reachable here).
// Its id lives in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public class Item {
    private final int maxStackSize;

    /**
     * Takes a bare stack size, not Item.Properties.
     */
    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** The display name the stand-in derives from an id path: "gold_ingot" is "Gold Ingot". */
    static String nameOf(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
