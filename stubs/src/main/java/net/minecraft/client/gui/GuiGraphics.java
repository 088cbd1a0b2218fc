// Stand-in for Minecraft's GuiGraphics: records every fill, string, item, widget and tooltip of one frame.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private float alpha = 1.0F;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Minecraft's fill goes through the pose matrix; this stub records the rectangle
        // untransformed and never shows its color.
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), "", color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored; Minecraft draws a drop shadow when it is true.
        record("text", pose.x(x), pose.y(y), font.width(text), font.lineHeight, text, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int size = Math.round(16 * pose.scaleX());
        record("item", pose.x(x), pose.y(y), size, size, stack + " \"" + stack.getHoverName().getString() + "\"", 0);
    }

    /** The count is part of the recorded item, so decorations add nothing. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        List<String> lines = Screen.getTooltipFromItem(Minecraft.getInstance(), stack).stream()
            .map(Component::getString).toList();
        // Minecraft draws a framed box offset from the given point; this stub records just the
        // lines, joined with " | ".
        drawn.add(new Drawn("tooltip", x, y, 0, 0, String.join(" | ", lines), 0));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void setColor(float red, float green, float blue, float alpha) {
        // Red, green and blue are dropped and alpha marks only items; Minecraft tints every later
        // draw.
        this.alpha = alpha;
    }

    /** Widgets record themselves with their state; see AbstractWidget.render. */
    public void recordWidget(int x, int y, int width, int height, String description) {
        record("widget", x, y, width, height, description, 0);
    }

    /** The frame as console lines: everything but the fills, which are only counted; a whole-GUI fill shows as background. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        long fills = drawn.stream().filter(entry -> entry.kind().equals("fill")).count();
        for (Drawn entry : drawn) {
            switch (entry.kind()) {
                case "fill" -> {
                    if (entry.width() >= guiWidth && entry.height() >= guiHeight) lines.add("background");
                }
                case "text" -> lines.add(String.format("text   (%d,%d) \"%s\"", entry.x(), entry.y(), entry.text()));
                case "item" -> lines.add(String.format("item   (%d,%d) %s", entry.x(), entry.y(), entry.text()));
                case "widget" -> lines.add(String.format("widget (%d,%d %dx%d) %s",
                    entry.x(), entry.y(), entry.width(), entry.height(), entry.text()));
                default -> lines.add(String.format("%s (%d,%d) %s", entry.kind(), entry.x(), entry.y(), entry.text()));
            }
        }
        lines.add(fills + " fills");
        return lines;
    }

    private void record(String kind, int x, int y, int width, int height, String text, int color) {
        int[] clip = scissors.peek();
        // Anything wholly outside the scissor box is clipped away and not part of the frame.
        if (clip != null && (x + width <= clip[0] || x >= clip[2] || y + height <= clip[1] || y >= clip[3])) return;
        if (alpha < 1.0F && kind.equals("item")) text = text + String.format(" alpha %.2f", alpha);
        drawn.add(new Drawn(kind, x, y, width, height, text, color));
    }

    public record Drawn(String kind, int x, int y, int width, int height, String text, int color) {
    }
}
