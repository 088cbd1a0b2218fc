// Stand-in for Forge's IEventBus, written from calnolio's calls: a wrapper over the host's ListenerBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

import standin.ListenerBus;

public final class IEventBus {
    private final ListenerBus bus = new ListenerBus();

    // The event type is learned from the listener, as Forge's bus does.
    public <T> void addListener(Consumer<T> listener) {
        bus.addListener(listener);
    }

    public <T> T post(T event) {
        return bus.post(event);
    }
}
