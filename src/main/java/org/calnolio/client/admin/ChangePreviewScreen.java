/*
 * Lists every pending setting change, with its old and new value, before the admin confirms.
 * Confirm marks the shared model awaiting, sends the base revision and the built settings through
 * ForgeNetwork, and returns to the parent. Cancel or Escape returns without sending. The entries
 * are laid out each frame from changedKeys, filling one or two columns, and any that don't fit are
 * counted on a summary line.
 */
package org.calnolio.client.admin;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.calnolio.network.ForgeNetwork;

public final class ChangePreviewScreen extends Screen {

    /**
     * Upper bound on the panel width; on narrow windows it becomes width - 16 instead, for example
     * 484 for a 500-wide window.
     */
    private static final int PANEL_MAX_WIDTH = 620;

    private final AdminConfigScreen parent;
    private final AdminScreenModel model;
    private Button confirmButton;

    public ChangePreviewScreen(AdminConfigScreen parent, AdminScreenModel model) {
        super(Component.translatable("screen.calnolio.admin.preview.title"));
        this.parent = parent;
        this.model = model;
    }

    @Override
    protected void init() {
        // Order matters: the model is marked awaiting before the send, and the screen switches
        // back to the parent only after the send.
        confirmButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.calnolio.admin.preview.confirm"),
                        button -> {
                            model.markAwaiting();
                            ForgeNetwork.updateAdminConfig(model.baseRevision(), model.buildSettings());
                            minecraft.setScreen(parent);
                        })
                .bounds(width / 2 - 105, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.preview.cancel"),
                        button -> onClose())
                .bounds(width / 2 + 5, height - 28, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int panelWidth = Math.min(PANEL_MAX_WIDTH, width - 16);
        int left = (width - panelWidth) / 2;
        // The dark panel ends above the button row at height - 28, so the buttons sit outside it.
        graphics.fill(left - 4, 8, left + panelWidth + 4, height - 34, 0xD811151C);
        graphics.drawString(font, title, left, 14, 0xFFFFFFFF, false);
        Component revision = Component.translatable("screen.calnolio.admin.preview.revision", model.baseRevision());
        graphics.drawString(font, revision, left + panelWidth - font.width(revision), 14, 0xFFAAB3BF, false);

        List<String> changed = model.changedKeys();
        // Rechecked every frame, so the button follows the model's state while the preview is
        // open.
        confirmButton.active = model.canApply();
        if (changed.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("screen.calnolio.admin.preview.none"),
                    width / 2, 54, 0xFFAAB3BF);
        } else {
            // Two columns from a 460-pixel panel width upward, otherwise one.
            int columns = panelWidth >= 460 ? 2 : 1;
            int columnWidth = panelWidth / columns;
            // Rows per column: each entry takes 28 pixels starting at y = 40. A height of 300
            // gives (300 - 76) / 28 = 8 rows, and at least 1 row on tiny windows.
            int capacity = Math.max(1, (height - 76) / 28);
            // With 8 rows and 2 columns, at most 16 entries are drawn; any remaining entries go
            // into the "more" count below.
            int rendered = Math.min(changed.size(), capacity * columns);
            for (int index = 0; index < rendered; index++) {
                // Fills the first column top to bottom before moving to the second: index 9 with
                // capacity 8 lands in column 1, row 1.
                int column = index / capacity;
                int row = index % capacity;
                int x = left + column * columnWidth;
                int y = 40 + row * 28;
                String key = changed.get(index);
                graphics.drawString(font, Component.translatable("screen.calnolio.admin.field." + key),
                        x, y, 0xFFF0C84B, false);
                // Each side is shortened by AdminConfigScreen.abbreviate to a limit of 20 before
                // the two are joined.
                Component from = Component.literal(AdminConfigScreen.abbreviate(model.baseValue(key), 20));
                Component to = Component.literal(AdminConfigScreen.abbreviate(model.rawValue(key), 20));
                Component line = Component.literal(from.getString() + " -> " + to.getString());
                drawFirstLine(graphics, line, x, y + 12, 0xFFAAB3BF, columnWidth - 8);
            }
            if (rendered < changed.size()) {
                graphics.drawString(font,
                        Component.translatable("screen.calnolio.admin.preview.more", changed.size() - rendered),
                        left, height - 43, 0xFFAAB3BF, false);
            }
        }
        // Runs last, so the buttons draw over the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Wraps text to maxWidth and draws only the first wrapped line; if the split yields no lines,
     * nothing is drawn.
     */
    private void drawFirstLine(GuiGraphics graphics, Component text, int x, int y, int color, int maxWidth) {
        List<FormattedCharSequence> lines = font.split(text, maxWidth);
        if (!lines.isEmpty()) graphics.drawString(font, lines.get(0), x, y, color, false);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * Returning false keeps a single-player world running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
