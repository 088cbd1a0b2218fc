// Stand-in for Minecraft's EditBox: a one-line text field typed at its end; every change goes to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    private void insertText(String text) {
        String joined = value + text;
        value = joined.length() > maxLength ? joined.substring(0, maxLength) : joined;
        changed();
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        value = value.substring(0, Math.max(0, value.length() - count));
        changed();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Minecraft also rejects the section sign as not allowed in chat; this stub lets it
        // through.
        if (!active || !isFocused() || codePoint < ' ' || codePoint == 127) return false;
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Minecraft's EditBox also handles Delete, the arrows, Home, End and Ctrl shortcuts such
        // as select-all and paste; this stub takes Backspace only, from the end.
        if (!active || !isFocused() || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        deleteChars(1);
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.recordWidget(x, y, width, height, describe());
    }

    @Override
    public String describe() {
        String shown = value.isEmpty() && hint != null ? "hint \"" + hint.getString() + "\"" : "\"" + value + "\"";
        return "EditBox " + shown + (active ? "" : " inactive") + (isFocused() ? " focused" : "");
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}
