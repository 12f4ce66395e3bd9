/*
 * Draws a scrollable rules side panel for a card game screen. setBounds places it beside or over
 * the game panel, and render lays out RulesContent items twice: once without drawing to measure
 * their height and clamp the scroll, then scaled by S inside a scissor. The mouse handlers use the
 * content and view heights stored by the last render, so scroll limits lag one frame behind
 * content changes. A left click on the right edge starts a thumb drag that mouseDragged continues
 * and mouseReleased ends.
 */
package org.jalmeza.game.client.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jalmeza.game.Game;

/** Scrollable side panel showing the current game's rules. */
public final class RulesPanel {

    /** Whether the panel is shown; shared by all game screens. */
    public static boolean open = false;

    public static final int WIDTH = 156;
    /**
     * Scale for rules content; layout works in unscaled units, so screen heights are divided by S,
     * e.g. a 200px view shows about 235 content units.
     */
    private static final float S = 0.85f;
    private static final String SUITS = "cdhs";

    private int x;
    private int y;
    private int w;
    private int h;
    private double scroll;
    private int contentH;
    private int viewH;
    private boolean dragging;

    /** Beside the game panel if the screen has room, otherwise inside it. */
    public void setBounds(int screenW, int left, int panelW, int top, int panelH, int headerH) {
        w = WIDTH;
        // Example: screenW 400, left 50, panelW 250 leaves 100px, below 164, so the panel overlays
        // the game panel's right edge with a 2px inset.
        boolean outside = screenW - (left + panelW) >= w + 8;
        x = outside ? left + panelW + 4 : left + panelW - w - 2;
        y = top + headerH + (outside ? 0 : 2);
        h = panelH - headerH - (outside ? 0 : 4);
    }

    public boolean contains(double mx, double my) {
        return open && mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static ResourceLocation card(int c) {
        // c%13 picks the rank and c/13 the suit letter, so c must be below 52 or charAt throws.
        return Game.id("textures/gui/poker/" + (c % 13) + SUITS.charAt(c / 13) + ".png");
    }

    public void render(GuiGraphics g, Font font, String game, int variant) {
        if (!open) return;

        UiTheme.frame(g, x, y, w, h, 0xF50A1424, 0xFF3FA0E8);
        g.fill(x, y, x + w, y + 14, 0xFF0A1424);
        g.drawString(font, Component.translatable("game.rules.title"), x + 6, y + 3, 0xFFF2B01E, false);

        int cy = y + 16;
        viewH = h - 18;
        // Layout once to measure, again for real inside the scissor.
        int vw = (int) ((w - 18) / S);
        List<RulesContent.Item> items = RulesContent.forGame(game, variant);
        int total = layoutAndDraw(g, font, items, vw, false, cy);
        contentH = total;
        // In content units, with a 6-unit bottom margin; e.g. total 300, viewH 200 gives 300 -
        // 235.3 + 6 = 70.7.
        double maxScroll = Math.max(0, total - viewH / S + 6);
        // Clamping each frame keeps the offset valid when the content becomes shorter.
        scroll = Mth.clamp(scroll, 0, maxScroll);

        g.enableScissor(x + 1, cy, x + w - 1, cy + viewH);
        g.pose().pushPose();
        // Translating before scaling keeps the origin in screen pixels while item coordinates are
        // scaled.
        g.pose().translate(x + 8, cy + 3, 0);
        g.pose().scale(S, S, 1f);
        layoutAndDraw(g, font, items, vw, true, 0);
        g.pose().popPose();
        g.disableScissor();

        if (maxScroll > 0) {
            int trackX = x + w - 6;
            int trackH = viewH;
            g.fill(trackX, cy, trackX + 3, cy + trackH, 0xFF1B2B45);
            // Thumb length is the visible share of the track, at least 14px; e.g. 200 * 235.3 /
            // 306 gives 153.
            int thumbH = Math.max(14, (int) ((double) (trackH * (viewH / S)) / (total + 6)));
            int thumbY = cy + (int) ((trackH - thumbH) * (scroll / maxScroll));
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, dragging ? 0xFFF2B01E : 0xFF3FA0E8);
        }
    }

    private int layoutAndDraw(GuiGraphics g, Font font, List<RulesContent.Item> items,
            int vw, boolean draw, int unused) {
        int yy = 0;
        for (RulesContent.Item it : items) {
            // Item top in scrolled coordinates; the measuring pass uses only yy.
            int py = yy - (int) scroll;
            switch (it.kind()) {
                case HEADING -> {
                    // A heading gets 4 units of space above, so its py is recomputed after the
                    // gap.
                    yy += 4;
                    py = yy - (int) scroll;
                    if (draw) {
                        g.drawString(font, Component.translatable(it.key()), 0, py, 0xFFF2B01E, false);
                        g.fill(0, py + 10, vw, py + 11, 0x66F2B01E);
                    }
                    yy += 15;
                }
                case PARAGRAPH, BULLET -> {
                    boolean bullet = it.kind() == RulesContent.Kind.BULLET;
                    int indent = bullet ? 8 : 0;
                    List<FormattedCharSequence> lines =
                            font.split(Component.translatable(it.key()), vw - indent);
                    if (draw) {
                        if (bullet) {
                            g.drawString(font, "•", 1, py, 0xFF3FA0E8, false);
                        }
                        for (int i = 0; i < lines.size(); i++) {
                            g.drawString(font, lines.get(i), indent, py + i * 9, 0xFFE8EEF7, false);
                        }
                    }
                    yy += lines.size() * 9 + 3;
                }
                case HAND -> {
                    if (draw) {
                        // Prefixes a rank number from cat, e.g. cat 0 shows as "10.".
                        Component name = Component.literal((10 - it.cat()) + ". ")
                                .append(Component.translatable(it.key()));
                        g.drawString(font, name, 0, py, 0xFFE8EEF7, false);
                        for (int i = 0; i < 5; i++) {
                            int cx = i * 17;
                            // Card bitmaps are 76x108, drawn scaled down to 15x21.
                            g.blit(card(it.cards()[i]), cx, py + 10, 15, 21, 0, 0, 76, 108, 76, 108);
                            // Cards from index active onward are dimmed by a translucent overlay.
                            if (i >= it.active()) {
                                g.fill(cx, py + 10, cx + 15, py + 31, 0xAA0A1424);
                            }
                        }
                    }
                    yy += 35;
                }
            }
        }
        return yy;
    }

    private boolean onScrollbar(double mx) {
        // The 9px hit zone is wider than the 3px track, which eases grabbing.
        return mx >= x + w - 9;
    }

    private void dragTo(double my) {
        double maxScroll = Math.max(0, contentH - viewH / S + 6);
        if (maxScroll <= 0) return;
        // Maps the pointer to a fraction of the view; clamping handles positions beyond it, and
        // Math.max avoids dividing by zero before the first render.
        double t = (my - (y + 16)) / Math.max(1, viewH);
        scroll = Mth.clamp(t * maxScroll, 0, maxScroll);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (!contains(mx, my)) return false;
        if (button == 0 && onScrollbar(mx) && my >= y + 16) {
            dragging = true;
            dragTo(my);
        }
        // Any click inside the open panel is consumed, even off the scrollbar.
        return true;
    }

    public boolean mouseDragged(double mx, double my) {
        if (!dragging) return false;
        dragTo(my);
        return true;
    }

    /** Ends a thumb drag; true if one was in progress. */
    public boolean mouseReleased() {
        boolean was = dragging;
        dragging = false;
        return was;
    }

    public boolean mouseScrolled(double mx, double my, double delta) {
        if (!contains(mx, my)) return false;
        double maxScroll = Math.max(0, contentH - viewH / S + 6);
        // Each unit of delta moves 14 content units; a positive delta scrolls up.
        scroll = Mth.clamp(scroll - delta * 14, 0, maxScroll);
        return true;
    }
}
