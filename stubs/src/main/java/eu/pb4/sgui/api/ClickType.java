// Stand-in for sgui (not served by any registry reachable here): how a slot was clicked.
package eu.pb4.sgui.api;

public enum ClickType {
    MOUSE_LEFT(false), MOUSE_LEFT_SHIFT(true);

    public final boolean shift;

    ClickType(boolean shift) { this.shift = shift; }
}
