// Stand-in for Minecraft's item list (the game is not served by any registry reachable here): the items
// the mod names, those of the bundled shop pages, and enough more to fill the creative tabs, each
// registered under its id in the tab it shows in. "/16" gives a max stack size other than 64;
// "*" stands for each dye colour.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Builds its registry entries and TABS from TABLE when the class loads, then looks up the named
 * fields; unlike Minecraft's Items, which declares a field for every item, it holds only these
 * few, and TABS and ColorSet have no counterpart there, where each coloured item such as
 * red_concrete is a field of its own.
 */
public final class Items {
    private static final String[] TABLE = {
        "building_blocks stone cobblestone deepslate granite diorite andesite smooth_stone bricks stone_bricks"
            + " terracotta glass obsidian quartz_block purpur_block nether_bricks oak_planks spruce_planks birch_planks"
            + " oak_log spruce_log birch_log jungle_log acacia_log dark_oak_log diamond_block gold_block",
        "colored_blocks *_wool *_terracotta *_concrete *_stained_glass_pane",
        "natural_blocks dirt grass_block sand gravel netherrack soul_sand end_stone glowstone bedrock"
            + " budding_amethyst dragon_egg",
        "functional_blocks chest oak_sign/16 player_head end_portal_frame spawner",
        "redstone_blocks redstone redstone_torch repeater comparator piston sticky_piston observer hopper dropper"
            + " dispenser lever redstone_lamp daylight_detector target tnt minecart/1 chest_minecart/1",
        "tools_and_utilities iron_axe/1 diamond_pickaxe/1 saddle/1 writable_book/1 bucket/16",
        "combat diamond_sword/1 iron_sword/1 netherite_sword/1 bow/1 crossbow/1 arrow shield/1 trident/1"
            + " diamond_helmet/1 diamond_chestplate/1 totem_of_undying/1 ender_pearl/16",
        "food_and_drinks apple bread cooked_beef golden_carrot golden_apple enchanted_golden_apple cake/1 potion/1",
        "ingredients coal iron_ingot copper_ingot gold_ingot diamond emerald lapis_lazuli netherite_ingot quartz"
            + " amethyst_shard stick paper blaze_rod ghast_tear nether_wart shulker_shell sunflower",
        "spawn_eggs zombie_spawn_egg creeper_spawn_egg",
        "op_blocks barrier command_block structure_block jigsaw light debug_stick/1",
    };

    /** Creative tab path -> the items it shows. */
    static final Map<String, List<Item>> TABS = new LinkedHashMap<>();

    static {
        BuiltInRegistries.ITEM.register("air", new Item(64));
        for (String row : TABLE) {
            String[] words = row.split(" ");
            List<Item> tab = TABS.computeIfAbsent(words[0], k -> new ArrayList<>());
            for (int i = 1; i < words.length; i++) {
                for (DyeColor c : words[i].startsWith("*") ? DyeColor.values() : new DyeColor[]{null}) {
                    String[] idAndSize = words[i].replace("*", c == null ? "" : c.name().toLowerCase()).split("/");
                    tab.add(BuiltInRegistries.ITEM.register(idAndSize[0],
                            new Item(idAndSize.length > 1 ? Integer.parseInt(idAndSize[1]) : 64)));
                }
            }
        }
    }

    public static final Item AIR = get("air");
    public static final Item ARROW = get("arrow");
    public static final Item BARRIER = get("barrier");
    public static final Item CHEST = get("chest");
    public static final Item CHEST_MINECART = get("chest_minecart");
    public static final Item COMPARATOR = get("comparator");
    public static final Item GOLD_INGOT = get("gold_ingot");
    public static final Item HOPPER = get("hopper");
    public static final Item MINECART = get("minecart");
    public static final Item OAK_SIGN = get("oak_sign");
    public static final Item PAPER = get("paper");
    public static final Item PLAYER_HEAD = get("player_head");
    public static final Item SUNFLOWER = get("sunflower");
    public static final Item WRITABLE_BOOK = get("writable_book");
    public static final ColorSet CONCRETE = new ColorSet("concrete");
    public static final ColorSet STAINED_GLASS_PANE = new ColorSet("stained_glass_pane");

    private Items() {}

    private static Item get(String id) { return BuiltInRegistries.ITEM.getValue(Identifier.parse(id)); }

    /** One item in each dye colour, such as red_concrete. */
    public static final class ColorSet {
        private final Map<DyeColor, Item> byColor = new EnumMap<>(DyeColor.class);

        private ColorSet(String base) {
            for (DyeColor c : DyeColor.values()) byColor.put(c, get(c.name().toLowerCase() + "_" + base));
        }

        public Item pick(DyeColor color) { return byColor.get(color); }
    }
}
