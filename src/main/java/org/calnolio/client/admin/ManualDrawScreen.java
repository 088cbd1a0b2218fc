/*
 * Sends a "calnolio grant" chat command for a target selector that the admin types or picks with
 * the @s, @p and @a quick buttons. The field starts at @a. A responder keeps the issue button
 * active only while the trimmed field is non-empty. Issuing closes all screens. Cancel and Escape
 * return to the parent instead.
 */
package org.calnolio.client.admin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ManualDrawScreen extends Screen {

    private final AdminConfigScreen parent;
    private EditBox targets;
    private Button issueButton;

    public ManualDrawScreen(AdminConfigScreen parent) {
        super(Component.translatable("screen.calnolio.admin.grant.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(420, width - 32);
        int left = (width - panelWidth) / 2;
        targets = new EditBox(font, left, 72, panelWidth, 20,
                Component.translatable("screen.calnolio.admin.grant.targets"));
        targets.setMaxLength(128);
        // Set before the responder is attached, so this initial value doesn't go through it. Later
        // quick-button presses do.
        targets.setValue("@a");
        addRenderableWidget(targets);
        // Three quick buttons with 4-pixel gaps. The third takes whatever width remains, so
        // rounding isn't lost: with a 420 panel the widths are 137, 137 and 138.
        int quickWidth = (panelWidth - 8) / 3;
        addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.grant.self"),
                        button -> targets.setValue("@s"))
                .bounds(left, 98, quickWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.grant.nearest"),
                        button -> targets.setValue("@p"))
                .bounds(left + quickWidth + 4, 98, quickWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.grant.all"),
                        button -> targets.setValue("@a"))
                .bounds(left + (quickWidth + 4) * 2, 98, panelWidth - (quickWidth + 4) * 2, 20).build());
        issueButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.calnolio.admin.grant.issue"), button -> issue())
                .bounds(left, 134, (panelWidth - 4) / 2, 20).build());
        // Attached after issueButton exists, because the lambda reads that field.
        targets.setResponder(value -> issueButton.active = !value.trim().isEmpty());
        addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.grant.cancel"),
                        button -> onClose())
                .bounds(left + (panelWidth - 4) / 2 + 4, 134,
                        panelWidth - (panelWidth - 4) / 2 - 4, 20).build());
        setInitialFocus(targets);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 28, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("screen.calnolio.admin.grant.description"),
                width / 2, 46, 0xFFAAB3BF);
        graphics.drawString(font, Component.translatable("screen.calnolio.admin.grant.targets"),
                targets.getX(), 60, 0xFFFFFFFF, false);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void issue() {
        String selector = targets.getValue().trim();
        // Checks the selector again here. Without a player the press does nothing, and the screen
        // stays open.
        if (!selector.isEmpty() && minecraft.player != null) {
            // sendCommand takes the command without a leading slash; the server parses the
            // selector.
            minecraft.player.connection.sendCommand("calnolio grant " + selector);
            // Passing null closes the screen stack and goes back to the game, not to the parent.
            minecraft.setScreen(null);
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
