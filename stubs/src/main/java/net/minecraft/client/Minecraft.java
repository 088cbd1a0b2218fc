// Stand-in for Minecraft's Minecraft: the client with its screen, player, options, input and one recorded frame per tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private final Window window = new Window();
    private final LoaderHooks hooks;
    public Screen screen;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private GuiGraphics lastFrame;

    /**
     * Minecraft's constructor takes the game config; these loader hooks exist only here.
     */
    public Minecraft(LoaderHooks hooks) {
        this.hooks = hooks;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the in-process server. */
    public void setConnection(ClientPacketListener connection, LocalPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public void setScreen(Screen next) {
        Screen previous = screen;
        if (previous != null) previous.removed();
        // A null screen just closes here; Minecraft opens the title screen when no level is
        // loaded, or the death screen for a dead player.
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        // A screen may open another from init; only the final one is reported.
        if (screen != next) return;
        System.out.println(next == null
            ? "[client] screen closed"
            : "[client] screen " + next.getClass().getSimpleName() + " \"" + next.getTitle().getString() + "\"");
    }

    /** One client tick: loader pre-tick, the screen's tick or the in-game key bindings, loader post-tick. */
    public void tick() {
        hooks.tickPre();
        if (screen != null) screen.tick();
        else handleKeybinds();
        hooks.tickPost();
    }

    /**
     * Only these four bindings are handled; Minecraft also handles the hotbar, drop, perspective
     * and more.
     */
    private void handleKeybinds() {
        while (options.keyChat.consumeClick()) setScreen(new ChatScreen(""));
        while (options.keyInventory.consumeClick()) if (player != null) setScreen(new InventoryScreen(player));
        while (options.keyAttack.consumeClick()) hooks.interaction(true, options.keyAttack);
        while (options.keyUse.consumeClick()) hooks.interaction(false, options.keyUse);
    }

    /** One frame at GUI size: the open screen, else the HUD layers. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        int mouseX = (int) (mouseHandler.xpos() / window.getGuiScale());
        int mouseY = (int) (mouseHandler.ypos() / window.getGuiScale());
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 1.0F);
            hooks.screenRenderPost(screen, graphics, mouseX, mouseY, 1.0F);
        } else if (!options.hideGui) {
            gui.render(graphics, DeltaTracker.ONE);
            hooks.renderHud(graphics);
        }
        lastFrame = graphics;
        return graphics;
    }

    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    // Input, as the console drives it. Key presses with no screen open queue a click on the mapping.

    /** A key by mapping name or key name: to the open screen, else a click on its mapping. */
    public boolean pressKey(String name) {
        KeyMapping mapping = KeyMapping.find(name);
        if (screen != null) {
            int code = InputConstants.keyCode(name);
            if (code == -1 && mapping != null) code = mapping.getKey().getValue();
            if (code == -1) return false;
            keyToScreen(code);
            return true;
        }
        if (mapping == null) return false;
        mapping.click();
        return true;
    }

    public boolean holdKey(String name, boolean down) {
        KeyMapping mapping = KeyMapping.find(name);
        if (mapping == null) return false;
        mapping.setDown(down);
        return true;
    }

    public void attack() {
        options.keyAttack.click();
    }

    public void use() {
        options.keyUse.click();
    }

    /** A left click at GUI coordinates: to the screen, else to the in-game mouse listeners. */
    public void click(double x, double y) {
        mouseHandler.setPos(x * window.getGuiScale(), y * window.getGuiScale());
        if (screen == null) {
            hooks.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
            hooks.mouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
            return;
        }
        Screen target = screen;
        hooks.screenMousePressedPre(target, x, y, 0);
        target.mouseClicked(x, y, 0);
        target.mouseReleased(x, y, 0);
    }

    public boolean type(String text) {
        if (screen == null) return false;
        for (char c : text.toCharArray()) {
            Screen target = screen;
            if (target == null) break;
            hooks.screenCharTypedPre(target, c, 0);
            target.charTyped(c, 0);
        }
        return true;
    }

    public boolean erase(int count) {
        if (screen == null) return false;
        for (int i = 0; i < count && screen != null; i++) keyToScreen(GLFW.GLFW_KEY_BACKSPACE);
        return true;
    }

    public boolean escape() {
        if (screen == null) return false;
        keyToScreen(GLFW.GLFW_KEY_ESCAPE);
        return true;
    }

    private void keyToScreen(int keyCode) {
        screen.keyPressed(keyCode, 0, 0);
    }

    /** What the loader adds around the game's client code: its events. */
    public interface LoaderHooks {
        default void tickPre() {
        }

        default void tickPost() {
        }

        default void renderHud(GuiGraphics graphics) {
        }

        default void screenRenderPost(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        }

        default void screenMousePressedPre(Screen screen, double mouseX, double mouseY, int button) {
        }

        default void screenCharTypedPre(Screen screen, char codePoint, int modifiers) {
        }

        default void mouseButton(int button, int action) {
        }

        default void interaction(boolean attack, KeyMapping mapping) {
        }
    }
}
