// Stand-in for Minecraft's FormattedCharSequence: styled text ready to draw, handed out as (text, style) pieces.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> {
    };

    /** Gives each piece of text with its full style, in order. */
    void accept(Sink sink);

    /** The plain text of all pieces. */
    default String getString() {
        StringBuilder text = new StringBuilder();
        accept((piece, style) -> text.append(piece));
        return text.toString();
    }

    static FormattedCharSequence forward(String text, Style style) {
        return text.isEmpty() ? EMPTY : sink -> sink.accept(text, style);
    }

    @FunctionalInterface
    interface Sink {
        void accept(String text, Style style);
    }
}
