// Stand-in for the Fabric API (not served by any registry reachable here).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /** Once the server has started, before any player joins. */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>();

    private ServerLifecycleEvents() {}

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }
}
