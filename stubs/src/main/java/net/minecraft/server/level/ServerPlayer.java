// Stand-in for Minecraft's player (the game is not served by any registry reachable here): the profile,
// the inventory, the screen open on the client and the chat it receives (printed on the console).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import eu.pb4.sgui.api.gui.GuiInterface;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends LivingEntity {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    /** The screen open on the player's client, or null. */
    public GuiInterface screen;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        this.server = server;
        this.profile = profile;
    }

    public UUID getUUID() { return profile.id(); }

    public GameProfile getGameProfile() { return profile; }

    public ServerLevel level() { return server.overworld(); }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) { return inventory.getItem(inventory.selected); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { inventory.setItem(inventory.selected, stack); }

    public void sendSystemMessage(Component message) { server.print("[" + profile.name() + "] " + message.getString()); }
}
