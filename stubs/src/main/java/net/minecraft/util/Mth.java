// Stand-in for Minecraft's Mth: clamping.
package net.minecraft.util;

/**
 * Clamps a value into a range.
 */
public final class Mth {
    private Mth() {}

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }
}
