// Stand-in for the Minecraft dedicated server (the game is not served by any registry reachable here):
// a game folder, players who join and type commands, ticks run on request, and the Fabric events the
// mod listens to. Everything it prints goes to one output, the console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdCache;

public class MinecraftServer {
    private final Path gameDir;
    private final boolean online;
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Services services;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** A server on {@code gameDir}, in online mode (players authenticated) or offline, printing to {@code out}. */
    public MinecraftServer(Path gameDir, boolean online, PrintStream out) {
        this.gameDir = gameDir.toAbsolutePath();
        this.online = online;
        this.out = out;
        this.services = new Services(new UserNameToIdCache(this.gameDir.resolve("usercache.json")));
    }

    /** Loads the mods (once per JVM, as the game does), registers the commands, then fires SERVER_STARTED. */
    public void start() {
        FabricLoader.getInstance().load(gameDir);
        for (CommandRegistrationCallback c : CommandRegistrationCallback.EVENT.listeners())
            c.register(dispatcher, registryAccess, Commands.CommandSelection.DEDICATED);
        for (ServerLifecycleEvents.ServerStarted l : ServerLifecycleEvents.SERVER_STARTED.listeners()) l.onServerStarted(this);
    }

    public PlayerList getPlayerList() { return playerList; }

    public Services services() { return services; }

    /** Online mode: players are authenticated, and an unknown name is no account. */
    public boolean usesAuthentication() { return online; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ServerLevel overworld() { return overworld; }

    public void print(String line) { out.println(line); }

    /** A player connects: offline, the id comes from the name; online, a known name keeps its id. */
    public ServerPlayer join(String name) {
        UUID id = online
                ? services.nameToIdCache().get(name).map(NameAndId::id).orElseGet(UUID::randomUUID)
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(this, new GameProfile(id, name));
        services.nameToIdCache().add(new NameAndId(p.getGameProfile()));
        services.nameToIdCache().save();
        playerList.getPlayers().add(p);
        print(name + " joined the game");
        for (ServerPlayConnectionEvents.Join j : ServerPlayConnectionEvents.JOIN.listeners())
            j.onPlayReady(new ServerGamePacketListenerImpl(p), null, this);
        return p;
    }

    /** Runs a typed command (without the slash) for a player, or for the console when {@code player} is null. */
    public void runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(this, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** One server tick: open screens tick, then END_SERVER_TICK. */
    public void tick() {
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) if (p.screen != null) p.screen.onTick();
        for (ServerTickEvents.EndTick t : ServerTickEvents.END_SERVER_TICK.listeners()) t.onEndTick(this);
    }

    public void kill(ServerPlayer player) {
        print(player.getGameProfile().name() + " died");
        for (ServerLivingEntityEvents.AfterDeath d : ServerLivingEntityEvents.AFTER_DEATH.listeners()) d.afterDeath(player, null);
    }
}
