// Stand-in for the Minecraft dedicated server's start (the game is not served by any registry reachable
// here): starts a server on the game folder (the current folder, or the one named), loads the mod, then
// reads lines from standard input until "stop" or the end of input. "--online" starts in online mode.
package net.minecraft.server;

import eu.pb4.sgui.api.gui.SignGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.ScoreAccess;

public final class Main {
    private static final String HINT = "lines: join <name> | op <name> | <name> /<command> | /<command>"
            + " | <name> click <slot> [shift] | <name> close | <name> sign <text> | <name> look | <name> hold <0-8>"
            + " | <name> put <item> <count> | give <name> <item> [count] | inv <name> | kill <name> | score <name>"
            + " | tick [n] | stop";

    private Main() {}

    public static void main(String[] args) throws IOException {
        // Vanilla reads online mode from the online-mode key in server.properties. This stub takes
        // it from a --online argument instead and otherwise starts offline.
        boolean online = Arrays.asList(args).contains("--online");
        Path dir = Path.of(Arrays.stream(args).filter(a -> !a.equals("--online")).findFirst().orElse(""));
        Files.createDirectories(dir.toAbsolutePath());
        MinecraftServer server = new MinecraftServer(dir, online, System.out);
        server.start();
        server.print("Server started (" + (online ? "online" : "offline") + " mode). " + HINT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The game's console runs each line it reads as a command. Here only lines starting with a
        // slash are commands, and the other lines drive simulated players. A "stop" line or the
        // end of input ends the loop without running any stop command.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) handle(server, line);
        server.print("Stopping the server");
    }

    /** Carries out one console line; a bad one prints a hint and the server goes on. */
    public static void handle(MinecraftServer server, String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return;
        try {
            if (w[0].startsWith("/")) {
                server.runCommand(null, line.trim().substring(1));
                return;
            }
            switch (w[0]) {
                case "join" -> {
                    if (!w[1].matches("\\w{1,16}") || server.getPlayerList().getPlayer(w[1]) != null)
                        hint(server, w[1] + " can't join: a name is 1-16 letters, digits or _, and not online already");
                    else server.join(w[1]);
                }
                case "op" -> {
                    ServerPlayer p = player(server, w[1]);
                    server.getPlayerList().op(new NameAndId(p.getGameProfile()));
                    server.print("[Server] Made " + p.getGameProfile().name() + " a server operator");
                }
                case "give" -> {
                    ServerPlayer p = player(server, w[1]);
                    Item item = item(w[2]);
                    ItemStack stack = new ItemStack(item, w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    server.print("[Server] Gave " + stack.getCount() + "x " + stack.getHoverName().getString() + " to " + w[1]);
                    while (!stack.isEmpty()) {
                        ItemStack part = stack.copy();
                        part.setCount(Math.min(stack.getCount(), item.getDefaultMaxStackSize()));
                        stack.shrink(part.getCount());
                        p.getInventory().placeItemBackInInventory(part);
                    }
                }
                case "inv" -> {
                    ServerPlayer p = player(server, w[1]);
                    Inventory inv = p.getInventory();
                    server.print("[" + w[1] + "] inventory (holding slot " + inv.selected + "):");
                    for (int i = 0; i < inv.getContainerSize(); i++) {
                        ItemStack s = inv.getItem(i);
                        if (!s.isEmpty()) server.print("  slot " + i + ": " + BuiltInRegistries.ITEM.getKey(s.getItem())
                                + " x" + s.getCount() + " \"" + s.getHoverName().getString() + "\"");
                    }
                }
                case "kill" -> server.kill(player(server, w[1]));
                case "score" -> {
                    ServerPlayer p = player(server, w[1]);
                    var sb = p.level().getScoreboard();
                    ScoreAccess s = sb.getObjective("money") == null ? null : sb.getPlayerScore(w[1], sb.getObjective("money"));
                    server.print("[Server] " + w[1] + " money = " + (s == null ? "none" : s.get()));
                }
                // The game ticks on its own, about twenty times a second. This stub runs ticks
                // only when a tick line asks for them, one by default.
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
                }
                default -> playerLine(server, player(server, w[0]), line.trim().substring(w[0].length()).trim(), w);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            hint(server, "can't do \"" + line.trim() + "\": " + e.getMessage() + ". " + HINT);
        }
    }

    private static void playerLine(MinecraftServer server, ServerPlayer p, String rest, String[] w) {
        if (rest.startsWith("/")) {
            server.runCommand(p, rest.substring(1));
            return;
        }
        String who = "[" + p.getGameProfile().name() + "] ";
        switch (w[1]) {
            case "click" -> {
                if (!(p.screen instanceof SimpleGui g) || !g.click(Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift")))
                    hint(server, "nothing to click there");
            }
            case "close" -> {
                if (p.screen == null) hint(server, "no screen is open");
                else p.screen.close();
            }
            case "sign" -> {
                if (!(p.screen instanceof SignGui sign)) {
                    hint(server, "no sign is open");
                    return;
                }
                sign.setLine(0, Component.literal(rest.substring(4).trim()));
                sign.close();
            }
            case "look" -> {
                if (p.screen == null) server.print(who + "no screen is open");
                else for (String l : p.screen.describe()) server.print(who + l);
            }
            case "hold" -> {
                int slot = Integer.parseInt(w[2]);
                if (slot < 0 || slot > 8) throw new IllegalArgumentException("a hotbar slot is 0-8");
                p.getInventory().selected = slot;
                server.print(who + "holding slot " + slot + ": " + p.getInventory().getItem(slot).getHoverName().getString());
            }
            case "put" -> {
                if (!(p.screen instanceof SimpleGui g)) {
                    hint(server, "no screen is open");
                    return;
                }
                Item item = item(w[2]);
                server.print(who + "put " + g.put(item, Integer.parseInt(w[3])) + "x " + new ItemStack(item).getHoverName().getString());
            }
            default -> hint(server, "unknown line. " + HINT);
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer p = server.getPlayerList().getPlayer(name);
        if (p == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return p;
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id));
        if (item == Items.AIR) throw new IllegalArgumentException("no item " + id);
        return item;
    }

    private static void hint(MinecraftServer server, String problem) { server.print("? " + problem); }
}
