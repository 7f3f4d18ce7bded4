// Stand-in for the Fabric API (not served by any registry reachable here).
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    /** A player has joined and can play. */
    public static final Event<Join> JOIN = new Event<>();

    private ServerPlayConnectionEvents() {}

    public interface Join {
        /** {@code sender}: sends packets to the client; the stand-in has no client and passes null. */
        void onPlayReady(ServerGamePacketListenerImpl handler, Object sender, MinecraftServer server);
    }
}
