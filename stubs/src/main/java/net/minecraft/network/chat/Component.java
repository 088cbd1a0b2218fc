// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text, translations resolved, siblings included. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy with the same contents, style and siblings. */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, MutableComponent.NO_ARGS);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, MutableComponent.NO_ARGS);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, MutableComponent.NO_ARGS);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }
}
