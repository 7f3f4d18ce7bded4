// Stand-in for Minecraft's command source (the game is not served by any registry reachable here):
// a player, or the console when there is none.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** The player, or null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer getServer() { return server; }

    public String getTextName() { return player == null ? "Server" : player.getGameProfile().name(); }

    public void sendSystemMessage(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else server.print("[Server] " + message.getString());
    }

    /** {@code broadcastToAdmins}: the game also tells the other operators; the stand-in tells the source only. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { sendSystemMessage(message.get()); }

    public void sendFailure(Component message) { sendSystemMessage(message); }
}
