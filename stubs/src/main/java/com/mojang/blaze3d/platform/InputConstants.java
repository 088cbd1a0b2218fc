// Stand-in for Mojang's InputConstants: key types, a few GLFW codes and key lookup by name.
package com.mojang.blaze3d.platform;

import java.util.Locale;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int PRESS = GLFW.GLFW_PRESS;
    public static final int MOUSE_BUTTON_LEFT = GLFW.GLFW_MOUSE_BUTTON_LEFT;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    /** Key code for a console name: a letter or digit, or escape, enter, backspace, tab, space. */
    public static int keyCode(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.length() == 1 && Character.isLetterOrDigit(lower.charAt(0))) {
            return Character.toUpperCase(lower.charAt(0));
        }
        return switch (lower) {
            case "escape", "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter", "return" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            default -> -1;
        };
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            // Makes a new Key on each call, where Minecraft's caches one per code.
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
