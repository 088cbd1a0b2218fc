// Stand-in for Minecraft's ChatScreen: one input line; Enter sends it as a command ("/...") or a chat message.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat")));
        input.setMaxLength(256);
        input.setValue(initial);
        setInitialFocus(input);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Minecraft also sends on numpad Enter, keeps the sent line in chat history and offers
        // command suggestions; this stub has none of these.
        if (keyCode != GLFW.GLFW_KEY_ENTER) return super.keyPressed(keyCode, scanCode, modifiers);
        String text = input.getValue().trim();
        if (!text.isEmpty() && minecraft.player != null) {
            if (text.startsWith("/")) minecraft.player.connection.sendCommand(text.substring(1));
            else minecraft.player.connection.sendChat(text);
        }
        minecraft.setScreen(null);
        return true;
    }

    /** The chat line sits over the game, with no background. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
