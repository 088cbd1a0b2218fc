// Stand-in host: the event bus behind NeoForge's and Forge's IEventBus; learns a listener's event type with typetools.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public class ListenerBus {
    private record Listener(Class<?> type, Consumer<Object> action) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalArgumentException("cannot learn the event type of listener " + listener);
        }
        listeners.add(new Listener(type, (Consumer<Object>) listener));
    }

    @SuppressWarnings("unchecked")
    public <T> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, (Consumer<Object>) listener));
    }

    public <T> T post(T event) {
        // Copied so a listener may register another one while the event is delivered.
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.type().isInstance(event)) {
                listener.action().accept(event);
            }
        }
        return event;
    }
}
