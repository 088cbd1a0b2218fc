/*
 * Renders a list of up to seven recent draws from the client state's history, each row showing the
 * item icon, its name, a source label and a count. Clicking a filled row stores that draw's id and
 * sends a replay request. A loading hint stays up from then on. The Refresh button sends a history
 * request, and the screen redraws from whatever the shared state holds on each frame.
 */
package org.calnolio.neoforge.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.calnolio.common.protocol.HistorySummary;
import org.calnolio.neoforge.network.NeoForgeNetwork;

/**
 * The layout is fixed: rows start at y 42 and sit 22 pixels apart (a 20-pixel row plus a 2-pixel
 * gap), so render and mouseClicked must use the same constants.
 */
public final class DrawHistoryScreen extends Screen {
    private static final int ROW_COUNT = 7;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int LIST_TOP = 42;
    private final NeoForgeClientState state;
    /**
     * Set on the first replay click and never cleared here, so the loading hint replaces the
     * replay hint for the rest of the screen's life.
     */
    private String requestedDrawId;

    public DrawHistoryScreen(NeoForgeClientState state) {
        super(Component.translatable("screen.calnolio.history.title"));
        this.state = state;
    }

    @Override
    protected void init() {
        // The buttons go 6 pixels below the seventh row (42 + 7 * 22 + 6 = 202), or 26 pixels
        // above the bottom edge if the screen is shorter. A 240-high screen gives 202, and a
        // 200-high one gives 174.
        int buttonY = Math.min(this.height - 26, LIST_TOP + (ROW_COUNT * (ROW_HEIGHT + ROW_GAP)) + 6);
        this.addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.history.refresh"),
                        button -> NeoForgeNetwork.requestHistory())
                .bounds(this.width / 2 - 104, buttonY, 100, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.history.back"),
                        button -> this.onClose())
                .bounds(this.width / 2 + 4, buttonY, 100, 20)
                .build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 17, 0xFFFFFF);
        // The list is at most 310 wide with at least 12 pixels of margin per side. A 427-wide
        // screen gives width 310 and left 58.
        int listWidth = Math.min(310, this.width - 24);
        int left = (this.width - listWidth) / 2;
        List<HistorySummary> entries = this.state.history();
        for (int row = 0; row < ROW_COUNT; row++) {
            int y = LIST_TOP + (row * (ROW_HEIGHT + ROW_GAP));
            boolean hovered = mouseX >= left && mouseX < left + listWidth
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            // The row fill goes down before its text so the text lands on top. Hovered rows use a
            // brighter colour.
            graphics.fill(left, y, left + listWidth, y + ROW_HEIGHT,
                    hovered ? 0xE02A3340 : 0xC51A2029);
            if (row >= entries.size()) {
                graphics.drawString(this.font, Component.translatable("screen.calnolio.history.empty"),
                        left + 8, y + 8, 0x66717F, false);
                continue;
            }
            renderEntry(graphics, entries.get(row), left, y, listWidth);
        }
        if (this.requestedDrawId != null) {
            graphics.drawCenteredString(this.font,
                    Component.translatable("screen.calnolio.history.loading_replay"),
                    this.width / 2, LIST_TOP - 11, 0xC8CFD8);
        } else {
            graphics.drawCenteredString(this.font,
                    Component.translatable("screen.calnolio.history.replay_hint"),
                    this.width / 2, LIST_TOP - 11, 0x8EA0B5);
        }
        // The base render runs last so the buttons draw over the list.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void renderEntry(GuiGraphics graphics, HistorySummary entry, int left, int y, int rowWidth) {
        ItemStack icon = stackFor(entry.itemId());
        graphics.renderItem(icon, left + 4, y + 2);
        int nameX = left + 26;
        // Leaves 26 pixels at the left for the icon and 60 at the right for the count. A 310-wide
        // row gives names 224 pixels.
        int nameWidth = rowWidth - 86;
        List<FormattedCharSequence> lines = this.font.split(icon.getHoverName(), nameWidth);
        if (!lines.isEmpty()) {
            graphics.drawString(this.font, lines.getFirst(), nameX, y + 1, 0xFFFFFF, false);
        }
        // A wrapped name uses its second line in place of the source label, so at most two lines
        // of name are shown.
        if (lines.size() > 1) {
            graphics.drawString(this.font, lines.get(1), nameX, y + 10, 0xAAB3BF, false);
        } else {
            graphics.drawString(this.font,
                    Component.translatable("screen.calnolio.history.source." + entry.source()),
                    nameX, y + 10, 0x7F8C9B, false);
        }
        // The count is drawn 54 pixels in from the right edge, and special draws get a gold
        // colour.
        graphics.drawString(this.font,
                Component.translatable("screen.calnolio.history.count", entry.count()),
                left + rowWidth - 54, y + 6, entry.special() ? 0xF0C84B : 0xC8CFD8, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int listWidth = Math.min(310, this.width - 24);
            int left = (this.width - listWidth) / 2;
            // Only clicks inside the list's columns and at or below its top can select a row.
            if (mouseX >= left && mouseX < left + listWidth && mouseY >= LIST_TOP) {
                // Row and offset come from integer division by the 22-pixel stride. A click at y
                // 85 gives row 1 with offset 21, which lands in the gap, so no replay starts.
                int row = (int) ((mouseY - LIST_TOP) / (ROW_HEIGHT + ROW_GAP));
                int withinRow = (int) ((mouseY - LIST_TOP) % (ROW_HEIGHT + ROW_GAP));
                List<HistorySummary> entries = this.state.history();
                // Rows beyond the history size are drawn as empty placeholders, and nothing is
                // drawn below the seventh row; neither may start a replay.
                if (row >= 0 && row < Math.min(ROW_COUNT, entries.size()) && withinRow < ROW_HEIGHT) {
                    this.requestedDrawId = entries.get(row).drawId();
                    NeoForgeNetwork.requestReplay(this.requestedDrawId);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * An id that fails to parse, or a lookup that returns null, yields ItemStack.EMPTY rather than
     * an exception. The overlay resolves item ids the same way.
     */
    static ItemStack stackFor(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }
}
