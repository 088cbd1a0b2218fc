// Stand-in for Mojang's PoseStack: a 2D translate and scale stack that GuiGraphics applies to items.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {0.0F, 0.0F, 1.0F, 1.0F};

    public void pushPose() {
        stack.push(pose.clone());
    }

    public void popPose() {
        pose = stack.pop();
    }

    /**
     * z is ignored here and in scale; Mojang's PoseStack applies all three axes.
     */
    public void translate(float x, float y, float z) {
        pose[0] += x * pose[2];
        pose[1] += y * pose[3];
    }

    public void scale(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    public int x(double x) {
        return (int) Math.round(pose[0] + x * pose[2]);
    }

    public int y(double y) {
        return (int) Math.round(pose[1] + y * pose[3]);
    }

    public float scaleX() {
        return pose[2];
    }
}
