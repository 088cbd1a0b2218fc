// Stand-in for Mojang's Window: a fixed 1280x720 window at GUI scale 2 (640x360 GUI units).
package com.mojang.blaze3d.platform;

/**
 * Sizes never change, unlike Minecraft's window.
 */
public final class Window {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    public static final int SCALE = 2;

    public int getGuiScaledWidth() {
        return GUI_WIDTH;
    }

    public int getGuiScaledHeight() {
        return GUI_HEIGHT;
    }

    public int getScreenWidth() {
        return GUI_WIDTH * SCALE;
    }

    public int getScreenHeight() {
        return GUI_HEIGHT * SCALE;
    }

    public double getGuiScale() {
        return SCALE;
    }
}
