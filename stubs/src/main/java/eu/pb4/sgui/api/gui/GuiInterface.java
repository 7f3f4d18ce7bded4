// Stand-in for sgui (not served by any registry reachable here): a screen open on a player's client.
package eu.pb4.sgui.api.gui;

import java.util.List;

public interface GuiInterface {
    /** Closes the screen and runs its close hooks, whether the mod or the player (Esc) closes it. */
    void close();

    default void onTick() {}

    /** What the player sees, a line each: the title, then the slots or the sign's lines. */
    List<String> describe();
}
