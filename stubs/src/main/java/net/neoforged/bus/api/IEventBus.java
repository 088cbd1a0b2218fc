// Stand-in for NeoForge's IEventBus: a standin.ListenerBus behind the NeoForge names.
package net.neoforged.bus.api;

import java.util.function.Consumer;

import standin.ListenerBus;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    <T extends Event> T post(T event);

    // Stand-in factory used by NeoForge.EVENT_BUS and the launcher's mod bus.
    static IEventBus create() {
        ListenerBus bus = new ListenerBus();
        return new IEventBus() {
            @Override
            public <T extends Event> void addListener(Consumer<T> listener) {
                bus.addListener(listener);
            }

            @Override
            public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
                bus.addListener(type, listener);
            }

            @Override
            public <T extends Event> T post(T event) {
                return bus.post(event);
            }
        };
    }
}
