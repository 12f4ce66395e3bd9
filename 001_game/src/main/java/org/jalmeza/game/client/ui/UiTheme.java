package org.jalmeza.game.client.ui;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared client palette + drawing helpers for the game hub screens. Colors are ARGB ints
 * (alpha 0xFF) except the translucent OVERLAY.
 */
public final class UiTheme {
    private UiTheme() {}

    public static final int OVERLAY = 0xCC050A14;
    public static final int PANEL = 0xFF0D1A2E;
    public static final int HEADER = 0xFF0A1424;
    public static final int CARD = 0xFF10243F;
    public static final int BORDER = 0xFF2C5A8C;
    public static final int GLOW = 0xFF3FA0E8;
    public static final int GOLD = 0xFFF2B01E;
    public static final int GREEN = 0xFF1FA463;
    public static final int RED = 0xFFD13A3A;
    public static final int BLUE = 0xFF2A7FD6;
    public static final int GHOST = 0xFF1B2B45;
    public static final int TEXT = 0xFFE8EEF7;
    public static final int DIM = 0xFF8EA0B8;

    public static int brighten(int c, int amt) {
        int r = Math.min(0xFF, ((c >> 16) & 0xFF) + amt);
        int g = Math.min(0xFF, ((c >> 8) & 0xFF) + amt);
        int b = Math.min(0xFF, (c & 0xFF) + amt);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /** Border-rectangle: outer edge drawn in {@code border}, inner in {@code fill}. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, border);
        g.fill(x, y, x + w, y + h, fill);
    }

    /** Thousands-separated number. */
    public static String fmt(long v) {
        return String.format(Locale.US, "%,d", v);
    }

    /** Component drawn at {@code scale}x, centered horizontally on {@code cx}, top at {@code y}. */
    public static void scaledCentered(GuiGraphics g, Font f, Component c, int cx, int y,
                                      float scale, int color) {
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        g.drawString(f, c, (int) (cx / scale - f.width(c) / 2f), (int) (y / scale), color, false);
        g.pose().popPose();
    }
}
