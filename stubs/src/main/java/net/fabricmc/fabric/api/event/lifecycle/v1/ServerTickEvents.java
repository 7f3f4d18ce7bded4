// Stand-in for the Fabric API (not served by any registry reachable here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    /** At the end of every server tick. */
    public static final Event<EndTick> END_SERVER_TICK = new Event<>();

    private ServerTickEvents() {}

    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
