/*
 * Shared packed-ARGB color constants and small helpers for client screens. brighten and mix derive
 * opaque colors from packed ints, frame draws a box with a 1px outline, fmt groups digits, and
 * scaledCentered draws scaled text centered on a point.
 */
package org.jalmeza.game.client.ui;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Colors, formatters and small drawing helpers shared by the client UI. */
public final class UiTheme {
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

    private UiTheme() {}

    /**
     * Adds amt to each RGB channel, clamps each to 0..255 and forces full alpha; a negative amt
     * darkens. E.g. BORDER 0xFF2C5A8C with amt 20 gives 0xFF406EA0.
     */
    public static int brighten(int c, int amt) {
        int r = Math.max(0, Math.min(255, ((c >> 16) & 0xff) + amt));
        int g = Math.max(0, Math.min(255, ((c >> 8) & 0xff) + amt));
        int b = Math.max(0, Math.min(255, (c & 0xff) + amt));
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /** Linear blend between two colors ({@code t} = 0..1 toward {@code b}); the result is opaque. */
    public static int mix(int a, int b, float t) {
        // Channels are truncated, not rounded: mixing 0x000000 and 0xFFFFFF at t 0.5 gives 127 per
        // channel, 0xFF7F7F7F.
        int r = (int) (((a >> 16) & 0xff) * (1 - t) + ((b >> 16) & 0xff) * t);
        int g = (int) (((a >> 8) & 0xff) * (1 - t) + ((b >> 8) & 0xff) * t);
        int bl = (int) ((a & 0xff) * (1 - t) + (b & 0xff) * t);
        return 0xff000000 | (r << 16) | (g << 8) | bl;
    }

    public static void frame(GuiGraphics g, int x, int y, int w, int h, int fill, int border) {
        // The border is filled first, one pixel larger on every side, and the fill then covers its
        // interior, leaving a 1px outline; the reverse order would hide the fill.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, border);
        g.fill(x, y, x + w, y + h, fill);
    }

    /** Game-currency amounts, e.g. "1,250". */
    public static String fmt(long v) {
        return String.format(Locale.US, "%,d", v);
    }

    /** Draws {@code c} horizontally centered at {@code cx}, scaled by {@code scale}. */
    public static void scaledCentered(GuiGraphics g, Font f, Component c, int cx, int y, float scale, int color) {
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        // The pose scales everything drawn, so both positions are divided by scale; e.g. cx 100 at
        // scale 2 draws at 50 minus half the text width, landing centered at 100 on screen. The
        // push and pop keep the scale from reaching later drawing.
        g.drawString(f, c, (int) (cx / scale - f.width(c) / 2f), (int) (y / scale), color, false);
        g.pose().popPose();
    }
}
