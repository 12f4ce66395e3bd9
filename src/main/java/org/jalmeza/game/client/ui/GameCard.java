/*
 * A clickable card button for one GameType: pressing it runs the supplied action, and each render
 * draws a framed tile with the type's texture or glyph, its translated name, its description and a
 * status line. The card counts as on only when the type is available and the client config enables
 * it. That flag picks the border color and the status text and color.
 */
package org.jalmeza.game.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jalmeza.game.client.ClientConfigData;
import org.jalmeza.game.core.GameType;

public class GameCard extends AbstractButton {
    private final GameType type;
    private final Runnable action;

    public GameCard(int x, int y, int w, int h, GameType type, Runnable action) {
        super(x, y, w, h, Component.translatable(type.nameKey()));
        this.type = type;
        this.action = action;
    }

    @Override public void onPress() { action.run(); }
    @Override protected void updateWidgetNarration(NarrationElementOutput out) { this.defaultButtonNarrationText(out); }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        Font f = Minecraft.getInstance().font;
        boolean hov = isHoveredOrFocused();
        int x = getX(), y = getY(), cx = x + width / 2;
        boolean on = type.available && ClientConfigData.enabled(type);

        // Hover overrides both colors, with a lighter fill and a GLOW border; otherwise the border
        // is GREEN when on and BORDER when not.
        UiTheme.frame(g, x, y, width, height,
                hov ? 0xFF16335A : UiTheme.CARD,
                hov ? UiTheme.GLOW : (on ? UiTheme.GREEN : UiTheme.BORDER));

        if (type.texture != null) {
            // The icon is fixed at 26px tall and its width keeps the texture's aspect ratio, never
            // below 1px; e.g. a 64x32 texture draws at 52x26, centered on cx.
            int ih = 26, iw = Math.max(1, (type.texW * ih) / type.texH);
            g.blit(type.texture, cx - iw / 2, y + 6, iw, ih,
                    0, 0, type.texW, type.texH, type.texW, type.texH);
        } else {
            UiTheme.scaledCentered(g, f, Component.literal(type.glyph), cx, y + 9, 2.2f, type.glyphColor);
        }

        g.drawCenteredString(f, getMessage(), cx, y + 34, UiTheme.TEXT);
        UiTheme.scaledCentered(g, f, Component.translatable(type.descKey()), cx, y + 45, 0.72f, UiTheme.DIM);
        // Unavailable types always read soon, whatever the config says; available ones read
        // available or disabled from the on flag.
        UiTheme.scaledCentered(g, f, Component.translatable(
                        !type.available ? "game.status.soon" : (on ? "game.status.available" : "game.status.disabled")),
                cx, y + 54, 0.7f, on ? UiTheme.GREEN : UiTheme.DIM);
    }

}
