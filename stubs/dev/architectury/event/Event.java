// Stand-in for Architectury's Event: listeners registered by mods, fired by the stand-in game.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Called by the stand-in game when the event happens. */
    public void fire(Consumer<T> call) {
        listeners.forEach(call);
    }
}
