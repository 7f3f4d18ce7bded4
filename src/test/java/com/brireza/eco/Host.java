package com.brireza.eco;

import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.util.EcoUtil;
import com.brireza.orders.InvUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A fresh stand-in server with the mod on a folder of its own: console lines in, printed lines out. */
public final class Host {
    public final MinecraftServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Host(Path dir) { this(dir, false); }

    public Host(Path dir, boolean online) {
        // Every Host starts its own server on dir; the PrintStream flushes on each line, so run
        // sees the output at once.
        server = new MinecraftServer(dir, online, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Carries out console lines as the console start does; returns what they printed. */
    public String run(String... lines) {
        // The buffer only grows, so the length before the commands marks where this call's output
        // starts.
        int from = out.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) Main.handle(server, line);
        return out.toString(StandardCharsets.UTF_8).substring(from);
    }

    public ServerPlayer player(String name) { return server.getPlayerList().getPlayer(name); }

    /**
     * Reads the balance by the UUID of the online player with that name.
     */
    public long balance(String name) { return BalanceManager.get(player(name).getUUID()); }

    /** How many of the item (an id) the player holds. */
    public int count(String name, String item) { return InvUtil.count(player(name), EcoUtil.item(item)); }
}
