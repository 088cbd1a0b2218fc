// Stand-in for Minecraft's Font: every character is 6 px wide and a line is 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 px here; Minecraft measures each glyph.
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Word wrap at maxWidth; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        Style style = text.getStyle();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) cut = perLine;
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut), style));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.forward(rest, style));
        }
        return lines;
    }
}
