// Stand-in for sgui (not served by any registry reachable here): a sign the player writes on; finishing
// it (or closing it) runs onManualClose. Opening one over a chest screen runs that screen's onRemoved.
package eu.pb4.sgui.api.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class SignGui implements GuiInterface {
    private final ServerPlayer player;
    private final Component[] lines = {Component.empty(), Component.empty(), Component.empty(), Component.empty()};

    public SignGui(ServerPlayer player) { this.player = player; }

    public ServerPlayer getPlayer() { return player; }

    public void setLine(int line, Component text) { lines[line] = text; }

    public Component getLine(int line) { return lines[line]; }

    public boolean open() {
        if (player.screen instanceof SimpleGui old) old.onRemoved();
        player.screen = this;
        for (String l : describe()) player.level().getServer().print("[" + player.getGameProfile().name() + "] " + l);
        return true;
    }

    public void onManualClose() {}

    @Override
    public void close() {
        if (player.screen != this) return;
        player.screen = null;
        onManualClose();
    }

    @Override
    public List<String> describe() {
        List<String> out = new ArrayList<>(List.of("== Sign =="));
        for (int i = 0; i < lines.length; i++) out.add("  line " + i + ": " + lines[i].getString());
        return out;
    }
}
