/*
 * A clickable hub tile that runs its action when pressed. It draws a framed body with an accent
 * stripe, a hotkey badge, caller-drawn icon art, a scaled title, a word-wrapped description and a
 * footer. When the card is hovered or focused, the body is tinted toward the accent and the footer
 * switches from the stat text to an open hint.
 */
package org.jalmeza.game.client.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class HubCard extends AbstractButton {
    /** Draws the card's art centered on cx at vertical offset y. */
    public interface Icon { void draw(GuiGraphics g, int cx, int y); }

    private final Component desc, stat;
    /**
     * The hotkey is only displayed as a number in the badge; this class does not handle key
     * presses.
     */
    private final int accent, hotkey;
    private final Icon icon;
    private final Runnable action;

    public HubCard(int x, int y, int w, int h, Component title, Component desc,
                   Component stat, int accent, int hotkey, Icon icon, Runnable action) {
        super(x, y, w, h, title);
        this.desc = desc;
        this.stat = stat;
        this.accent = accent;
        this.hotkey = hotkey;
        this.icon = icon;
        this.action = action;
    }

    @Override public void onPress() { action.run(); }
    @Override protected void updateWidgetNarration(NarrationElementOutput out) { defaultButtonNarrationText(out); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Font f = Minecraft.getInstance().font;
        boolean hov = isHoveredOrFocused();
        int x = getX(), y = getY(), cx = x + width / 2;

        // Card body + accent stripe.
        UiTheme.frame(g, x, y, width, height,
                hov ? UiTheme.mix(0xFF10243F, accent, 0.18f) : 0xFF10243F,
                hov ? UiTheme.brighten(accent, 30) : 0xFF2C5A8C);
        // Drawn after the frame so the accent stripe covers the top border.
        g.fill(x, y, x + width, y + 3, accent);

        // Hotkey badge.
        UiTheme.frame(g, x + 6, y + 8, 12, 12, 0xFF0A1424, 0xFF2C5A8C);
        g.drawCenteredString(f, String.valueOf(hotkey), x + 12, y + 10, 0xFF8EA0B8);

        // Icon art.
        icon.draw(g, cx, y + 40);

        // Title.
        UiTheme.scaledCentered(g, f, getMessage(), cx, y + 72, 1.4f, 0xFFE8EEF7);

        // Description, word-wrapped at small scale.
        float s = 0.85f;
        // The wrap width is divided by the scale so lines fit width-16 on screen after shrinking.
        // For example, width 120 allows 104/0.85, or about 122, unscaled pixels.
        List<FormattedCharSequence> lines = f.split(desc, (int) ((width - 16) / s));
        // ty stays in screen space. limit keeps the text above the footer band, which starts 18
        // pixels from the bottom.
        int ty = y + 90, limit = y + height - 24;
        g.pose().pushPose();
        g.pose().scale(s, s, 1f);
        for (FormattedCharSequence line : lines) {
            // Lines that would cross the limit are dropped, so long descriptions are cut off
            // rather than overflowing.
            if (ty + 8 > limit) break;
            // Positions are divided by s because the pose is scaled. The x value centers the line
            // using its scaled width.
            g.drawString(f, line, (int) ((cx - f.width(line) * s / 2f) / s), (int) (ty / s), 0xFF8EA0B8, false);
            ty += 10;
        }
        g.pose().popPose();

        // Footer: open hint on hover, stat otherwise.
        int by = y + height - 18;
        // Footer band filling the bottom 17 pixels inside the border, tinted with the accent on
        // hover.
        g.fill(x + 1, by, x + width - 1, y + height - 1, hov ? accent : 0xFF0A1424);
        Component bottom = hov ? Component.translatable("game.hub.open") : stat;
        g.drawCenteredString(f, bottom, cx, by + 5, hov ? 0xFF101820 : 0xFFE8EEF7);
    }
}
