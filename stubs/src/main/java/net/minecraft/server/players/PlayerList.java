// Stand-in for Minecraft's player list (the game is not served by any registry reachable here):
// the online players and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayer(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public boolean isOp(NameAndId player) { return ops.contains(player.id()); }

    public void op(NameAndId player) { ops.add(player.id()); }

    /** Every online player gets the message, and the console logs it. {@code overlay}: above the hotbar instead of chat. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.print("[Server] " + message.getString());
        for (ServerPlayer p : players) p.sendSystemMessage(message);
    }
}
