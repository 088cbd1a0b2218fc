/*
 * Collects a target selector for a manual grant and issues it as a command typed by the player.
 * The field starts at "@a"; three quick buttons overwrite it with "@s", "@p" or "@a", and a
 * responder keeps the issue button enabled only while the trimmed text is non-empty. Issuing sends
 * the command and closes every screen, while cancel returns to the parent admin screen.
 */
package org.calnolio.neoforge.client.admin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Builds a "calnolio grant <selector>" command and sends it as the player; the server decides
 * permission and whether the selector is valid.
 */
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
        int panelWidth = Math.min(420, this.width - 32);
        int left = (this.width - panelWidth) / 2;
        this.targets = new EditBox(this.font, left, 72, panelWidth, 20,
                Component.translatable("screen.calnolio.admin.grant.targets"));
        this.targets.setMaxLength(128);
        this.targets.setValue("@a");
        this.addRenderableWidget(this.targets);

        // Three buttons with two 4-pixel gaps; the third takes whatever width is left so the row
        // spans the panel exactly: at a panel of 420 the first two are 137 wide and the last 420 -
        // 282 = 138.
        int quickWidth = (panelWidth - 8) / 3;
        this.addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.grant.self"),
                        button -> this.targets.setValue("@s"))
                .bounds(left, 98, quickWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.grant.nearest"),
                        button -> this.targets.setValue("@p"))
                .bounds(left + quickWidth + 4, 98, quickWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.grant.all"),
                        button -> this.targets.setValue("@a"))
                .bounds(left + (quickWidth + 4) * 2, 98, panelWidth - (quickWidth + 4) * 2, 20).build());

        // Issue and cancel split the panel around one 4-pixel gap; at 420 both are 208 wide, and
        // at an odd width such as 421 the cancel button takes the extra pixel (208 and 209).
        this.issueButton = this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.calnolio.admin.grant.issue"), button -> issue())
                .bounds(left, 134, (panelWidth - 4) / 2, 20).build());
        // The responder is attached after the initial "@a" is set, so the button keeps its default
        // enabled state until the first edit; init runs again on resize and sets the field back to
        // "@a".
        this.targets.setResponder(value -> this.issueButton.active = !value.trim().isEmpty());
        this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.calnolio.admin.grant.cancel"), button -> onClose())
                .bounds(left + (panelWidth - 4) / 2 + 4, 134, panelWidth - (panelWidth - 4) / 2 - 4, 20)
                .build());
        this.setInitialFocus(this.targets);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 28, 0xFFFFFFFF);
        graphics.drawCenteredString(this.font,
                Component.translatable("screen.calnolio.admin.grant.description"), this.width / 2, 46, 0xFFAAB3BF);
        // The label sits at the field's left edge, 12 pixels above it.
        graphics.drawString(this.font,
                Component.translatable("screen.calnolio.admin.grant.targets"), this.targets.getX(), 60, 0xFFFFFFFF,
                false);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void issue() {
        String selector = this.targets.getValue().trim();
        // The button is already disabled for blank input; this also covers a missing local player,
        // in which case nothing is sent and the screen stays open.
        if (selector.isEmpty() || this.minecraft.player == null) {
            return;
        }
        // The trimmed text is appended as typed after one space, so any further words become
        // further command arguments.
        this.minecraft.player.connection.sendCommand("calnolio grant " + selector);
        // Passing null closes this screen and the parent alike instead of returning to the admin
        // screen.
        this.minecraft.setScreen(null);
    }

    @Override
    public void onClose() {
        // Escape and the cancel button both come back to the admin screen.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen in single-player.
        return false;
    }
}
