// Stand-in for the Fabric API (not served by any registry reachable here): listeners of one event,
// which the stand-in server calls in the order they registered.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /**
     * Fabric's Event exposes no listener list; callers go through invoker().
     */
    public List<T> listeners() { return listeners; }
}
