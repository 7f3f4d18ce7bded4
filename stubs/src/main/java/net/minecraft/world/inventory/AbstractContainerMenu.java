// Stand-in for Minecraft's open container menu (the game is not served by any registry reachable here).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** Sends changed slots to the client; the stand-in has no client, so there is nothing to send. */
    public void broadcastChanges() {}
}
