package org.jalmeza.game.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jalmeza.game.core.GameType;

/** Hub-style game tile: tinted card, icon (texture or glyph), name, description, status line. */
public class GameCard extends AbstractButton {
    private final GameType type;
    private final Runnable action;

    public GameCard(int x, int y, int w, int h, GameType type, Runnable action) {
        super(x, y, w, h, Component.translatable(type.nameKey()));
        this.type = type;
        this.action = action;
    }

    @Override
    public void onPress() {
        action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        Font font = Minecraft.getInstance().font;
        boolean hov = isHoveredOrFocused();
        int x = getX(), y = getY(), cx = x + width / 2;

        UiTheme.frame(g, x, y, width, height, hov ? 0xFF16335A : UiTheme.CARD,
                hov ? UiTheme.GLOW : (type.available ? UiTheme.GREEN : UiTheme.BORDER));

        if (type.texture != null) {
            // Scaled to a fixed on-card height, keeping the aspect ratio.
            int ih = 26, iw = Math.max(1, type.texW * ih / type.texH);
            g.blit(type.texture, cx - iw / 2, y + 6, iw, ih,
                    0f, 0f, type.texW, type.texH, type.texW, type.texH);
        } else {
            UiTheme.scaledCentered(g, font, Component.literal(type.glyph),
                    cx, y + 9, 2.2f, type.glyphColor);
        }

        g.drawCenteredString(font, getMessage(), cx, y + 34, UiTheme.TEXT);
        UiTheme.scaledCentered(g, font, Component.translatable(type.descKey()),
                cx, y + 45, 0.72f, UiTheme.DIM);
        UiTheme.scaledCentered(g, font,
                Component.translatable(type.available ? "game.status.available" : "game.status.soon"),
                cx, y + 54, 0.70f, type.available ? UiTheme.GREEN : UiTheme.DIM);
    }
}
