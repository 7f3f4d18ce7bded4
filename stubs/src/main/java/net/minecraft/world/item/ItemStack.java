// Stand-in for Minecraft's item stack (the game is not served by any registry reachable here): an item,
// a count and the stack's component patch, kept as the JSON object a /give command would carry.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Models a stack as an item, a count and a JSON component patch that CODEC reads and writes.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** {"id": "minecraft:stone", "count": 3, "components": {...}}; an unknown id or a bad shape gives no result. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error();
            JsonObject o = new JsonObject();
            o.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            o.addProperty("count", stack.count);
            if (stack.components != null) o.add("components", stack.components.deepCopy());
            return DataResult.success(ops.fromJson(o));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            try {
                JsonObject o = ops.toJson(input).getAsJsonObject();
                Identifier id = Identifier.tryParse(o.get("id").getAsString());
                Item item = BuiltInRegistries.ITEM.getValue(id);
                int count = o.has("count") ? o.get("count").getAsInt() : 1;
                if (id == null || item == Items.AIR || count < 1 || count > 99) return DataResult.error();
                ItemStack stack = new ItemStack(item, count);
                JsonElement components = o.get("components");
                if (components != null) stack.components = components.getAsJsonObject().deepCopy();
                return DataResult.success(stack);
            } catch (RuntimeException e) {
                return DataResult.error();
            }
        }
    };

    private final Item item;
    private int count;
    private JsonObject components;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void shrink(int amount) { count -= amount; }

    /**
     * Unlike Minecraft, which reads the size from the stack's components, this ignores the patch
     * and takes the item's default.
     */
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.components = components == null ? null : components.deepCopy();
        return c;
    }

    /**
     * Unlike Minecraft, a custom name in the components is ignored; the name comes from the item's
     * id.
     */
    public Component getHoverName() {
        return Component.literal(Item.nameOf(BuiltInRegistries.ITEM.getKey(item).getPath()));
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(a.components, b.components);
    }
}
