/*
 * Draws a game's icon centered on cx, with its top at y and a height of size. It tries three
 * sources in order: the type's texture, scaled to that height; otherwise its text glyph, scaled
 * from a 13-pixel nominal size; otherwise hand-drawn pixel art from builtin. For the pixel art,
 * the pose stack is translated and scaled so that builtin can draw on a fixed 16x16 grid. The pose
 * is popped afterwards, so later drawing is unaffected.
 */
package org.jalmeza.game.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jalmeza.game.core.GameType;

public final class GameIcons {
    private GameIcons() {}

    public static void draw(GuiGraphics g, Font f, GameType t, int cx, int y, int size) {
        if (t.texture != null) {
            // Width keeps the texture's aspect ratio. For example, texW 32, texH 16 and size 20
            // give iw 40, drawn from cx-20. Math.max keeps at least one pixel when integer
            // division rounds down to zero.
            int iw = Math.max(1, t.texW * size / t.texH);
            g.blit(t.texture, cx - iw / 2, y, iw, size, 0.0f, 0.0f, t.texW, t.texH, t.texW, t.texH);
            return;
        }
        if (t.glyph != null) {
            // The glyph is scaled so its 8-pixel line height fits in size and is centered
            // vertically. For example, size 26 gives sc 2, a 16-pixel glyph and a top offset of
            // (26-16)/2 = 5.
            float sc = size / 13.0f;
            UiTheme.scaledCentered(g, f, Component.literal(t.glyph), cx,
                    y + Math.round((size - 8.0f * sc) / 2.0f), sc, t.glyphColor);
            return;
        }
        g.pose().pushPose();
        // Shifting the left edge by half of size centers the 16-unit grid on cx. The scale then
        // maps 16 units onto size pixels, so size 32 doubles each unit.
        g.pose().translate(cx - size / 2.0f, y, 0);
        g.pose().scale(size / 16.0f, size / 16.0f, 1);
        builtin(g, f, t);
        g.pose().popPose();
    }

    private static void builtin(GuiGraphics g, Font f, GameType t) {
        // Types without a case here draw nothing, leaving the icon area empty.
        switch (t) {
            case MINESWEEPER: {
                // Draws a framed tile with a dark cross-shaped mine made of bars, a center block
                // and four corner pixels, plus a white highlight drawn last so it sits on top.
                g.fill(0, 0, 16, 16, 0xFF1B2B45);
                g.fill(1, 1, 15, 15, 0xFF8EA0B8);
                g.fill(7, 3, 9, 13, 0xFF101820);
                g.fill(3, 7, 13, 9, 0xFF101820);
                g.fill(5, 5, 11, 11, 0xFF101820);
                g.fill(4, 4, 5, 5, 0xFF101820);
                g.fill(11, 4, 12, 5, 0xFF101820);
                g.fill(4, 11, 5, 12, 0xFF101820);
                g.fill(11, 11, 12, 12, 0xFF101820);
                g.fill(6, 6, 8, 8, 0xFFF4F4F4);
                break;
            }
            case BLACKJACK: {
                g.fill(1, 3, 10, 15, 0xFF1B2B45);
                g.fill(2, 4, 9, 14, 0xFFB02A2A);
                g.fill(6, 1, 15, 13, 0xFF2C5A8C);
                g.fill(7, 2, 14, 12, 0xFFF4F4F4);
                g.pose().pushPose();
                // drawString coordinates below are in the scaled space, so (13, 8) lands at about
                // (8, 5) on the front card.
                g.pose().scale(0.62f, 0.62f, 1);
                g.drawString(f, "21", 13, 8, 0xFF101820, false);
                g.pose().popPose();
                break;
            }
            case PONG: {
                g.fill(1, 3, 3, 11, 0xFFE8EEF7);
                g.fill(13, 5, 15, 13, 0xFFE8EEF7);
                g.fill(6, 7, 9, 10, 0xFFF2B01E);
                // Draws four 2-unit dashes at y 0, 4, 8 and 12, forming the dashed center line.
                for (int yy = 0; yy < 16; yy += 4) g.fill(7, yy, 8, yy + 2, 0xFF2C5A8C);
                break;
            }
            case GALAGA: {
                g.fill(5, 0, 11, 3, 0xFFF2B01E);
                g.fill(3, 1, 5, 4, 0xFF3FA0E8);
                g.fill(11, 1, 13, 4, 0xFF3FA0E8);
                g.fill(7, 1, 9, 2, 0xFFD13A3A);
                g.fill(7, 5, 9, 8, 0xFFF2B01E);
                g.fill(7, 9, 9, 15, 0xFFE8EEF7);
                g.fill(5, 11, 11, 14, 0xFFE8EEF7);
                g.fill(2, 12, 6, 16, 0xFFD13A3A);
                g.fill(10, 12, 14, 16, 0xFFD13A3A);
                g.fill(7, 10, 9, 12, 0xFF3FA0E8);
                break;
            }
            case DOMINO: {
                g.fill(3, 0, 13, 16, 0xFF1B2B45);
                g.fill(4, 1, 12, 15, 0xFFF4F4F4);
                g.fill(4, 8, 12, 9, 0xFF101820);
                g.fill(5, 2, 7, 4, 0xFF101820);
                g.fill(7, 4, 9, 6, 0xFF101820);
                g.fill(9, 6, 11, 8, 0xFF101820);
                g.fill(5, 10, 7, 12, 0xFF101820);
                g.fill(9, 10, 11, 12, 0xFF101820);
                g.fill(7, 11, 9, 13, 0xFF101820);
                g.fill(5, 13, 7, 15, 0xFF101820);
                g.fill(9, 13, 11, 15, 0xFF101820);
                break;
            }
            default:
                break;
        }
    }
}
