// Stand-in for Minecraft's PoseStack: the stack of 2D transforms (translate, scale) that GUI drawing goes through.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> saved = new ArrayDeque<>();
    /** scale x, scale y, offset x, offset y: a point (x, y) lands at (ox + sx * x, oy + sy * y). */
    private float[] pose = {1, 1, 0, 0};

    public void pushPose() {
        saved.push(pose.clone());
    }

    public void popPose() {
        pose = saved.pop();
    }

    public void translate(float x, float y, float z) {
        pose[2] += pose[0] * x;
        pose[3] += pose[1] * y;
    }

    public void scale(float x, float y, float z) {
        pose[0] *= x;
        pose[1] *= y;
    }

    /** Where an x coordinate drawn now lands on the screen. */
    public float mapX(float x) {
        return pose[2] + pose[0] * x;
    }

    /** Where a y coordinate drawn now lands on the screen. */
    public float mapY(float y) {
        return pose[3] + pose[1] * y;
    }
}
