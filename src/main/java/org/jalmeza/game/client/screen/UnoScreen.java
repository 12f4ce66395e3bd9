/*
 * Draws an Uno table each frame from the session tag and turns clicks into move packets for the
 * server. Opponents sit in a row above the draw and discard piles, and the player's sorted hand is
 * fanned along the bottom. The render and click code both rebuild the hand with sortedHand and
 * locate cards with handX and hoverIndex, so a click always maps to the card drawn at that spot.
 * Clicking a playable wild only stores it in pendingWild. The next left click either picks one of
 * the four colour swatches and sends the move, or cancels the choice.
 */
package org.jalmeza.game.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.GameActionPayload;
import org.jalmeza.game.uno.UnoGame;

/** Uno: opponents across the top, piles centred, with a colour picker after a wild. */
public class UnoScreen extends SessionScreen {
    /**
     * Card size on the table: double the 22 by 34 texture that card() samples.
     */
    private static final int CW = 44;
    private static final int CH = 68;
    /**
     * Indexed by colour number 0 to 3. The picker's swatch index is sent as that colour number.
     */
    private static final int[] COLORS = {0xFFE0382E, 0xFF2A62D6, 0xFF2DA84B, 0xFFF2C21E};

    private GameButton drawBtn;
    /**
     * -1 when no wild is waiting for a colour. Otherwise it holds the wild's card value.
     */
    private int pendingWild = -1;

    public UnoScreen() {
        super(Component.translatable("game.type.uno"), 340, 244);
    }

    /**
     * Wild cards share two textures, chosen by whether the value is WILD4. Every other card uses
     * one file per colour and value pair, such as c1_5.
     */
    private static ResourceLocation tex(int card) {
        int c = UnoGame.color(card);
        int v = UnoGame.value(card);
        if (c == UnoGame.WILD) {
            return Game.id("textures/gui/uno/" + (v == UnoGame.WILD4 ? "wild4" : "wild") + ".png");
        }
        return Game.id("textures/gui/uno/c" + c + "_" + v + ".png");
    }

    private static final ResourceLocation BACK = Game.id("textures/gui/uno/back.png");

    private void card(GuiGraphics g, ResourceLocation t, int x, int y, int w, int h) {
        // Samples the full 22 by 34 texture and scales it into the w by h box.
        g.blit(t, x, y, w, h, 0, 0, 22, 34, 22, 34);
    }

    @Override
    protected void buildContent() {
        sessionWidgets(left, top + HEADER_H, panelW, 200, left + 220, top + 224);
        drawBtn = new GameButton(left + 12, top + 224, 90, 16, Component.translatable("game.uno.draw"),
                GameButton.Style.PRIMARY, () -> {
                    var s = session();
                    // 2 passes after a draw, 1 draws a card
                    int a = s != null && s.getBoolean("drawn") ? UnoGame.PASS : UnoGame.DRAW;
                    send(a, 0, 0);
                });
        addRenderableWidget(drawBtn);
    }

    private void send(int a, int b, int c) {
        // a is the action, b the card and c the chosen colour. Moves that need no card or colour
        // pass 0.
        PacketDistributor.sendToServer(new GameActionPayload(GameActionPayload.MOVE, "", "", a, b, c));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        CompoundTag s = session();
        if (s == null) return;
        int me = s.getInt("me");
        int seats = s.getInt("seats");
        int turn = s.getInt("turn");
        boolean ended = s.getBoolean("ended");
        boolean mine = myTurn(s);

        // Opponents across the top
        int m = seats - 1;
        // Each opponent box is 96 wide with an 8-pixel gap, so the stride is 104. With 4 seats, m
        // is 3, total is 304 and x0 is left + 18.
        int total = m * 96 + (m - 1) * 8;
        int x0 = left + (panelW - total) / 2;
        for (int k = 0; k < m; k++) {
            // Lists opponents in seat order starting after the viewer and wrapping around. With me
            // 2 of 4 seats, the order is 3, 0, 1.
            int seat = (me + 1 + k) % seats;
            int x = x0 + k * 104;
            int y = top + 30;
            UiTheme.frame(g, x, y, 96, 34, 0xFF10243F, !ended && turn == seat ? 0xFFF2B01E : 0xFF2C5A8C);
            g.drawString(font, font.plainSubstrByWidth(s.getString("sn" + seat), 86), x + 5, y + 4, 0xFFE8EEF7, false);
            card(g, BACK, x + 6, y + 14, 11, 17);
            g.drawString(font, "x " + s.getInt("n" + seat), x + 22, y + 19, 0xFF8EA0B8, false);
        }

        // Piles
        int cx = left + panelW / 2;
        int cy = top + 70;
        card(g, BACK, cx - 76, cy, CW, CH);
        UiTheme.scaledCentered(g, font, Component.literal(String.valueOf(s.getInt("deck"))),
                cx - 54, cy + CH + 1, 0.8f, 0xFF8EA0B8);

        card(g, tex(s.getInt("top")), cx + 2, cy, CW, CH);
        int col = s.getInt("color");
        // The min keeps a colour value above 3 inside the array.
        UiTheme.frame(g, cx + 54, cy + 4, 14, 14, COLORS[Math.min(3, col)], 0xFFE8EEF7);
        g.drawString(font, s.getInt("dir") > 0 ? ">>" : "<<", cx + 54, cy + 24, 0xFF8EA0B8, false);

        // Turn status
        Component turnTxt = mine
                ? Component.translatable("game.session.turn_you")
                : Component.translatable("game.session.turn_of", s.getString("sn" + turn));
        if (!ended) {
            UiTheme.scaledCentered(g, font, turnTxt, cx, top + 142, 0.9f, mine ? 0xFF1FA463 : 0xFF8EA0B8);
        }

        // My hand
        List<Integer> hand = sortedHand(s);
        int n = hand.size();
        int hover = hoverIndex(mx, my, n);
        for (int i = 0; i < n; i++) {
            int c = hand.get(i);
            boolean ok = mine && playable(s, c);
            // Playable cards rise 5 pixels, and the hovered one rises 10.
            int lift = ok ? (i == hover ? 10 : 5) : 0;
            int x = handX(n, i);
            int y = top + 152 - lift;
            card(g, tex(c), x, y, CW, CH);
            // On the player's own turn, cards that cannot be played are dimmed.
            if (mine && !ok) g.fill(x, y, x + CW, y + CH, 0x88000000);
            if (ok) UiTheme.frame(g, x, y, CW, 2, 0xFFF2B01E, 0xFFF2B01E);
        }

        drawBtnState(s, mine);
        drawTimers(g, s, left + 112, top + 228);
        if (pendingWild >= 0 && mine) drawColorPicker(g);
        drawSessionOverlay(g);
    }

    private void drawBtnState(CompoundTag s, boolean mine) {
        boolean drawn = s.getBoolean("drawn");
        drawBtn.setMessage(Component.translatable(drawn ? "game.uno.pass" : "game.uno.draw"));
        // The button is disabled while a wild's colour is being chosen, so a draw cannot
        // interleave with the pending play.
        drawBtn.active = mine && pendingWild < 0;
    }

    private void drawColorPicker(GuiGraphics g) {
        int px = left + panelW / 2 - 76;
        int py = top + 96;
        UiTheme.frame(g, px - 6, py - 6, 152, 40, 0xFF0D1A2E, 0xFF3FA0E8);
        for (int i = 0; i < 4; i++) {
            UiTheme.frame(g, px + i * 36, py, 30, 28, COLORS[i], 0xFFE8EEF7);
        }
    }

    private boolean myTurn(CompoundTag s) {
        // Besides the turn check, input is also blocked during a withdrawal countdown or while an
        // overlay is open.
        return !s.getBoolean("ended") && s.getInt("turn") == s.getInt("me")
                && s.getInt("wdLeft") == 0 && !overlayOpen();
    }

    private List<Integer> sortedHand(CompoundTag s) {
        List<Integer> h = new ArrayList<>();
        for (int c : s.getIntArray("hand")) h.add(c);
        h.sort((a, b) -> Integer.compare(a, b));
        return h;
    }

    private int handStep(int n) {
        // Spreads the hand over a 316-pixel row, with a step of at most 46. With n = 3 the step is
        // 46, and with n = 10 it is (316 - 44) / 9 = 30, so the cards overlap.
        return n <= 1 ? 0 : Math.min(CW + 2, (316 - CW) / (n - 1));
    }

    private int handX(int n, int i) {
        // Centres the row. With n = 3 the span is 44 + 92 = 136, so card i sits at left + 12 + 90
        // + i * 46.
        return left + 12 + (316 - (CW + handStep(n) * (n - 1))) / 2 + i * handStep(n);
    }

    private int hoverIndex(double mx, double my, int n) {
        // The band starts 10 pixels above the hand, so the highest-lifted card can still be
        // hovered.
        if (my < top + 152 - 10 || my > top + 152 + CH) return -1;
        // Scans from the last card, because later cards are drawn on top where they overlap.
        for (int i = n - 1; i >= 0; i--) {
            int x = handX(n, i);
            if (mx >= x && mx < x + CW && my >= top + 152 - 10 && my < top + 152 + CH) return i;
        }
        return -1;
    }

    private boolean playable(CompoundTag s, int card) {
        // Once a card has been drawn this turn, only that drawn card may be played.
        if (s.getBoolean("drawn") && card != s.getInt("drawnCard")) return false;
        return UnoGame.playable(card, s.getInt("top"), s.getInt("color"));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (rulesBlocks(mx, my)) return super.mouseClicked(mx, my, button);
        CompoundTag s = session();
        if (button == 0 && s != null && myTurn(s)) {
            // While a colour is pending, every left click is consumed: a swatch hit plays the
            // wild, and anything else cancels it.
            if (pendingWild >= 0) {
                int px = left + panelW / 2 - 76;
                int py = top + 96;
                for (int i = 0; i < 4; i++) {
                    if (mx >= px + i * 36 && mx < px + i * 36 + 30 && my >= py && my < py + 28) {
                        send(UnoGame.PLAY, pendingWild, i);
                        pendingWild = -1;
                        return true;
                    }
                }
                pendingWild = -1;
                return true;
            }
            List<Integer> hand = sortedHand(s);
            int i = hoverIndex(mx, my, hand.size());
            if (i >= 0 && playable(s, hand.get(i))) {
                int c = hand.get(i);
                if (UnoGame.color(c) == UnoGame.WILD) {
                    // A wild is held back here until a colour is chosen, rather than sent at once.
                    pendingWild = c;
                } else {
                    send(UnoGame.PLAY, c, 0);
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }
}
