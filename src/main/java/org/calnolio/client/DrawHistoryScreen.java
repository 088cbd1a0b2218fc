/*
 * Lists up to seven recent draws from the shared ForgeClientState history and lets the player ask
 * to replay one. render reads state.history() every frame, so a refreshed list appears without
 * reopening the screen. mouseClicked maps the pointer to a row using the same geometry as render
 * and sends a replay request with that entry's draw id. The id is also kept to switch the header
 * to a loading message. Refresh asks for the history again, and Back closes the screen.
 */
package org.calnolio.client;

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
import org.calnolio.network.ForgeNetwork;

public final class DrawHistoryScreen extends Screen {
    /**
     * Rows start at LIST_TOP and repeat every 22 pixels, so the seventh row spans y 174 to 194.
     */
    private static final int ROW_COUNT = 7;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int LIST_TOP = 42;

    private final ForgeClientState state;
    private String requestedDrawId;

    public DrawHistoryScreen(ForgeClientState state) {
        super(Component.translatable("screen.calnolio.history.title"));
        this.state = state;
    }

    @Override
    protected void init() {
        // Buttons sit 6 pixels under the list (42 + 7 × 22 + 6 = 202) but no lower than 26 pixels
        // above the bottom.
        int buttonY = Math.min(height - 26, LIST_TOP + ROW_COUNT * (ROW_HEIGHT + ROW_GAP) + 6);
        addRenderableWidget(Button.builder(
                Component.translatable("screen.calnolio.history.refresh"),
                button -> ForgeNetwork.requestHistory()).bounds(width / 2 - 104, buttonY, 100, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("screen.calnolio.history.back"),
                button -> onClose()).bounds(width / 2 + 4, buttonY, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn here through super because this class's own renderBackground is
        // empty.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 17, 0xFFFFFF);
        int listWidth = Math.min(310, width - 24);
        int left = (width - listWidth) / 2;
        List<HistorySummary> entries = state.history();
        for (int row = 0; row < ROW_COUNT; row++) {
            int y = LIST_TOP + row * (ROW_HEIGHT + ROW_GAP);
            // The hover highlight is drawn on placeholder rows too, though clicks on them do
            // nothing.
            boolean hovered = mouseX >= left && mouseX < left + listWidth && mouseY >= y && mouseY < y + ROW_HEIGHT;
            graphics.fill(left, y, left + listWidth, y + ROW_HEIGHT, hovered ? 0xE02A3340 : 0xC51A2029);
            // Rows beyond the history length show a placeholder instead of an entry.
            if (row >= entries.size()) {
                graphics.drawString(font, Component.translatable("screen.calnolio.history.empty"),
                        left + 8, y + 8, 0x66717F, false);
                continue;
            }
            renderEntry(graphics, entries.get(row), left, y, listWidth);
        }
        // Nothing in this screen clears requestedDrawId, so after the first click the header keeps
        // showing the loading message.
        if (requestedDrawId != null) {
            graphics.drawCenteredString(font,
                    Component.translatable("screen.calnolio.history.loading_replay"),
                    width / 2, LIST_TOP - 11, 0xC8CFD8);
        } else {
            graphics.drawCenteredString(font,
                    Component.translatable("screen.calnolio.history.replay_hint"),
                    width / 2, LIST_TOP - 11, 0x8EA0B5);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * If the name wraps, its second line replaces the source label; otherwise the source label key
     * is built from entry.source(). The count sits at the right edge, gold for special draws.
     */
    private void renderEntry(GuiGraphics graphics, HistorySummary entry, int left, int y, int rowWidth) {
        ItemStack icon = stackFor(entry.itemId());
        graphics.renderItem(icon, left + 4, y + 2);
        int nameX = left + 26;
        int nameWidth = rowWidth - 86;
        List<FormattedCharSequence> lines = font.split(icon.getHoverName(), nameWidth);
        if (!lines.isEmpty()) {
            graphics.drawString(font, lines.get(0), nameX, y + 1, 0xFFFFFF, false);
        }
        if (lines.size() > 1) {
            graphics.drawString(font, lines.get(1), nameX, y + 10, 0xAAB3BF, false);
        } else {
            graphics.drawString(font,
                    Component.translatable("screen.calnolio.history.source." + entry.source()),
                    nameX, y + 10, 0x7F8C9B, false);
        }
        graphics.drawString(font, Component.translatable("screen.calnolio.history.count", entry.count()),
                left + rowWidth - 54, y + 6, entry.special() ? 0xF0C84B : 0xC8CFD8, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // This geometry must match render, or clicks would select a different row from the one
            // highlighted.
            int listWidth = Math.min(310, width - 24);
            int left = (width - listWidth) / 2;
            if (mouseX >= left && mouseX < left + listWidth && mouseY >= LIST_TOP) {
                // For example, mouseY 100 gives row (100 - 42) / 22 = 2 at offset 14, a hit;
                // mouseY 85 gives row 1 at offset 21, which is in the gap and ignored.
                int row = (int) ((mouseY - LIST_TOP) / (ROW_HEIGHT + ROW_GAP));
                int withinRow = (int) ((mouseY - LIST_TOP) % (ROW_HEIGHT + ROW_GAP));
                List<HistorySummary> entries = state.history();
                // Only drawn rows that hold an entry respond; placeholder rows and the space below do nothing.
                if (row >= 0 && row < Math.min(ROW_COUNT, entries.size()) && withinRow < ROW_HEIGHT) {
                    requestedDrawId = entries.get(row).drawId();
                    ForgeNetwork.requestReplay(requestedDrawId);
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
     * Unparseable or unresolved ids give ItemStack.EMPTY rather than failing, so a bad history
     * entry still renders as a row.
     */
    static ItemStack stackFor(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }
}
