/*
 * Lists the passes cached in ClientPassData, five rows at a time, with each row tinted by its
 * pass's background and accent colours and showing a progress line. A left click on a row opens
 * PassScreen for that pass, with this screen as its parent. No widgets are built: rows are drawn
 * in renderContent and hit-tested in mouseClicked using the same rowY geometry. The wheel changes
 * scroll freely, and the next render clamps it.
 */
package org.jalmeza.game.client.screen;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jalmeza.game.client.ClientPassData;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.pass.PassDef;

/** Front door for the pass system: lists every configured pass with theme-tinted rows and opens the
 *  one you click. */
public class PassListScreen extends GameScreen {

    /**
     * Rows start 36 pixels apart and are drawn 32 pixels tall, which leaves a 4-pixel gap.
     */
    private static final int ROWS = 5;
    private static final int ROW_H = 36;

    private int scroll;

    public PassListScreen(@Nullable Screen parent) {
        super(Component.translatable("game.pass.title"), parent, 340, 244);
    }

    @Override protected void buildContent() { /* pass rows are drawn and clicked manually */ }

    private int rowY(int i) { return top + 34 + i * ROW_H; }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        List<ClientPassData.View> list = ClientPassData.passes;
        // mouseScrolled does not clamp, so scroll is clamped here before drawing; for example, 7
        // passes allow a scroll of at most 2.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, list.size() - ROWS)));
        if (list.isEmpty())
            UiTheme.scaledCentered(g, font, Component.translatable("game.pass.none"), left + panelW / 2, top + 100, 1f, 0xFF8EA0B8);

        for (int i = 0; i < ROWS && scroll + i < list.size(); i++) {
            ClientPassData.View v = list.get(scroll + i);
            PassDef d = v.def();
            int x = left + 14, y = rowY(i), w = 312;
            boolean hov = mx >= x && mx < x + w && my >= y && my < y + ROW_H - 4;
            int accent = 0xFF000000 | d.accent;
            UiTheme.frame(g, x, y, w, ROW_H - 4, hov ? UiTheme.brighten(0xFF000000 | d.background, 14) : 0xFF000000 | d.background,
                    hov ? UiTheme.brighten(accent, 40) : accent);
            g.fill(x, y, x + 4, y + ROW_H - 4, accent);

            g.drawString(font, font.plainSubstrByWidth(d.name, 200), x + 10, y + 5, UiTheme.brighten(accent, 40), false);
            Component sub;
            if (d.isDaily()) {
                sub = Component.translatable("game.pass.daily_sub",
                        Math.min(v.claimed().size(), d.levels.size()), d.levels.size());
            } else {
                // The first element of levelOf's result is shown as the current level.
                long cur = d.levelOf(v.xp())[0];
                sub = Component.translatable("game.pass.level_sub", cur, d.levels.size());
            }
            g.drawString(font, sub, x + 10, y + 18, 0xFF8EA0B8, false);

            // The OFF tag shows when the pass is disabled, or when endsAt is positive and endsAt *
            // 1000 is before ClientPassData.now(); an endsAt of zero means no end check.
            if (!d.enabled || d.endsAt > 0 && d.endsAt * 1000 < ClientPassData.now()) {
                Component off = Component.translatable("game.pass.off_tag");
                g.drawString(font, off, x + w - 10 - font.width(off), y + 5, 0xFFD13A3A, false);
            }
            g.drawString(font, ">", x + w - 12, y + 18, accent, false);
        }
        if (ClientPassData.admin)
            g.drawString(font, Component.translatable("game.pass.admin_hint"), left + 80, top + 224, 0xFF8EA0B8, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            for (int i = 0; i < ROWS && scroll + i < ClientPassData.passes.size(); i++) {
                int y = rowY(i);
                // The hit box matches the drawn row: 312 pixels wide from left + 14 and 32 pixels
                // tall.
                if (mx >= left + 14 && mx < left + 326 && my >= y && my < y + ROW_H - 4) {
                    minecraft.setScreen(new PassScreen(this, ClientPassData.passes.get(scroll + i).def().id));
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // No clamping here; the next renderContent brings scroll back into range.
        scroll -= (int) Math.signum(sy);
        return true;
    }
}
