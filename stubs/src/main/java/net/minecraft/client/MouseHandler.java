// Stand-in for Minecraft's MouseHandler: the cursor position in window pixels.
package net.minecraft.client;

public final class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPos(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
