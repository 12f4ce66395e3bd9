/*
 * Draws a domino session from the server-sent session tag and turns mouse clicks into play, draw
 * and pass actions. Each frame, renderBackground reads the tag and lays out, in order, the
 * opponent boards, the status line, the chain and the local hand. mouseClicked recomputes the same
 * chain layout and sorted hand so its hit tests match what was drawn. The selected tile code is
 * kept between frames and cleared whenever it stops being valid.
 */
package org.jalmeza.game.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.domino.DominoGame;
import org.jalmeza.game.network.GameActionPayload;

/**
 * Domino session screen: opponent boards along the top, the chain wrapped across the board, and the local
 * hand below it. Playable tiles are lifted and rimmed, the rest are dimmed. The draw button only becomes
 * active when no tile in hand fits either end; it draws from the pool, or passes when the pool is empty.
 */
public class DominoScreen extends SessionScreen {
    /**
     * LONG equals 2 * HALF + 1, the length drawTile gives a tile of half HALF, so the layout sizes
     * match the drawn tiles. ROW_H leaves one pixel above and below an upright tile, whose height
     * is 25.
     */
    private static final int HALF = 12, LONG = 25, ROW_H = 27, GAP = 2;
    /**
     * HAND_LEN is 2 * HAND_HALF + 1 and HAND_W is HAND_HALF, the size of an upright hand tile
     * drawn by drawTile.
     */
    private static final int HAND_HALF = 22, HAND_W = 22, HAND_LEN = 45;
    private static final int PIP = 0xFF101820, BODY = 0xFFF2EEE0, DIV = 0xFF8A8470;
    /**
     * Holds a tile code, not a hand index, so it survives the hand being re-sorted; -1 means
     * nothing is selected.
     */
    private int selected = -1;
    private GameButton drawBtn;

    public DominoScreen() {
        super(Component.translatable("game.type.domino"), 440, 270);
    }

    @Override protected void computeSize() { this.panelW = fitW(440); this.panelH = fitH(270); }

    @Override protected void buildContent() {
        // The draw button shares the bottom strip, 24 pixels above the panel's bottom edge, that
        // handTop reserves.
        sessionWidgets(left, top + HEADER_H, panelW, panelH - HEADER_H - 30, left + panelW - 8 - 108, top + panelH - 24);
        this.drawBtn = addRenderableWidget(new GameButton(left + 8, top + panelH - 24, 100, 16,
                Component.translatable("game.domino.pass"), GameButton.Style.PRIMARY, this::drawOrPass));
    }

    private void send(int action, int tile, int end) {
        // Action 0 plays a tile to an end (0 left, 1 right); the tile and end arguments are
        // ignored for actions 1 and 2, which pass zeros.
        PacketDistributor.sendToServer(new GameActionPayload(GameActionPayload.MOVE, "", "", action, tile, end));
    }

    private boolean myTurn(CompoundTag s) {
        // Besides the turn check, a nonzero wdLeft or an open overlay also blocks input, so clicks
        // and the draw button stay idle.
        return !s.getBoolean("ended") && s.getInt("turn") == s.getInt("me") && s.getInt("wdLeft") == 0 && !overlayOpen();
    }

    private List<Integer> sortedHand(CompoundTag s) {
        List<Integer> h = new ArrayList<>();
        for (int c : s.getIntArray("hand")) h.add(c);
        // Rendering and clicks both use this ascending order, so a hand index from hoverIndex
        // names the same tile in both.
        h.sort(Integer::compare);
        return h;
    }

    private boolean fitsLeft(CompoundTag s, int tile) { return DominoGame.has(tile, s.getInt("el")); }
    private boolean fitsRight(CompoundTag s, int tile) { return DominoGame.has(tile, s.getInt("er")); }

    private boolean canPlayAny(CompoundTag s) {
        for (int t : s.getIntArray("hand")) if (fitsLeft(s, t) || fitsRight(s, t)) return true;
        return false;
    }

    private void drawOrPass() {
        CompoundTag s = session();
        // Checked again here, not only through the button's active flag, because that flag was set
        // from the tag seen at the last render.
        if (s == null || !myTurn(s) || canPlayAny(s)) return;
        // 1 = draw from the pool, 2 = pass
        send(s.getInt("pool") > 0 ? DominoGame.DRAW : DominoGame.PASS, 0, 0);
        selected = -1;
    }

    private int boardX() { return left + 12; }
    private int boardW() { return panelW - 24; }
    private int boardY() { return top + 84; }
    /**
     * Space for the hand sits above the 24-pixel button strip with a 6-pixel margin.
     */
    private int handTop() { return top + panelH - 24 - 6 - HAND_LEN; }
    /**
     * The board stops 14 pixels above the hand and never gets shorter than 30, even in a small
     * panel.
     */
    private int boardH() { return Math.max(30, handTop() - 14 - boardY()); }
    private static int tileW(int l, int r) { return l == r ? HALF : LONG; }
    private static int tileH(int l, int r) { return l == r ? LONG : HALF; }

    /** Greedy wrapping layout: each element {x, y, w, h}; doubles stand upright, rows are centred on the board. */
    private int[][] layoutChain(int[] ch) {
        // The chain is a flat array of triples: an id that is compared with "last", then the two
        // pip values.
        int n = ch.length / 3;
        int[][] r = new int[n][4];
        if (n == 0) return r;
        int cap = boardW();
        int[] rowOf = new int[n];
        int[] rowW = new int[n + 1];
        int row = 0, used = 0, w = 0;
        for (int i = 0; i < n; i++) {
            int tw = tileW(ch[i * 3 + 1], ch[i * 3 + 2]);
            int need = used == 0 ? tw : w + GAP + tw;
            // A tile starts a new row only if the row already has a tile, so a single tile wider
            // than the cap still gets placed. With cap 416, tiles 25, 12 and 25 give widths 25, 39
            // and 66 on one row.
            if (used > 0 && need > cap) { row++; w = tw; used = 1; }
            else { w = need; used++; }
            rowOf[i] = row;
            rowW[row] = w;
        }
        int rows = row + 1;
        // Rows are centred vertically; if they need more height than the board has, the clamp
        // starts them at the board top and they spill downward.
        int y0 = boardY() + Math.max(0, (boardH() - rows * ROW_H) / 2);
        int[] cursor = new int[rows];
        // Each row is centred on its own width; a 66-wide row on a 416 board starts 175 pixels in.
        for (int i = 0; i < rows; i++) cursor[i] = boardX() + (cap - rowW[i]) / 2;
        for (int i = 0; i < n; i++) {
            int l = ch[i * 3 + 1], rr = ch[i * 3 + 2];
            int tw = tileW(l, rr), th = tileH(l, rr);
            int ro = rowOf[i];
            r[i][0] = cursor[ro];
            // Centres the tile vertically in its row: a flat tile of height 12 sits 7 pixels down,
            // an upright double 1 pixel down.
            r[i][1] = y0 + ro * ROW_H + (ROW_H - th) / 2;
            r[i][2] = tw;
            r[i][3] = th;
            cursor[ro] += tw + GAP;
        }
        return r;
    }

    /**
     * The step is capped at 25 pixels. With boardW 416 and 7 tiles, 394 / 6 = 65 is capped to 25,
     * leaving 3-pixel gaps; with 20 tiles the step is 20, so tiles overlap by 2.
     */
    private int handStep(int n) { return n <= 1 ? 0 : Math.min(25, (boardW() - HAND_W) / (n - 1)); }
    /**
     * Centres the whole fan, whose width is HAND_W plus step times (n - 1).
     */
    private int handX(int n, int i) { return left + (panelW - (HAND_W + handStep(n) * (n - 1))) / 2 + i * handStep(n); }

    private int hoverIndex(double mx, double my, int n) {
        // The band starts 12 pixels above handTop so lifted tiles, raised by up to 10, are still
        // hit.
        if (my < handTop() - 12 || my >= handTop() + HAND_LEN) return -1;
        // Searching from the last tile picks the one drawn on top where neighbours overlap.
        for (int i = n - 1; i >= 0; i--) {
            int x = handX(n, i);
            if (mx >= x && mx < x + HAND_W) return i;
        }
        return -1;
    }

    private static void pips(GuiGraphics g, int x, int y, int size, int n) {
        if (n <= 0) return;
        // For size 12 this gives a 2-pixel dot, a 2-pixel inset and a step of 3 on a
        // three-by-three grid.
        int dot = Math.max(1, size / 6), inset = size / 5;
        int span = size - 2 * inset - dot, step = span / 2;
        int[][] cells = switch (n) {
            case 1  -> new int[][]{{1, 1}};
            case 2  -> new int[][]{{0, 0}, {2, 2}};
            case 3  -> new int[][]{{0, 0}, {1, 1}, {2, 2}};
            case 4  -> new int[][]{{0, 0}, {0, 2}, {2, 0}, {2, 2}};
            case 5  -> new int[][]{{0, 0}, {0, 2}, {1, 1}, {2, 0}, {2, 2}};
            // Any count above 5 draws the six-pip pattern.
            default -> new int[][]{{0, 0}, {0, 2}, {1, 0}, {1, 2}, {2, 0}, {2, 2}};
        };
        for (int[] c : cells) {
            // c[1] is the column and moves along x; c[0] is the row and moves along y.
            int px = x + inset + c[1] * step;
            int py = y + inset + c[0] * step;
            g.fill(px, py, px + dot, py + dot, PIP);
        }
    }

    private static void drawTile(GuiGraphics g, int x, int y, int half, int a, int b, boolean vertical, int border) {
        int len = 2 * half + 1;
        // Both faces are half by half squares split by a one-pixel divider, so the long side is 2
        // * half + 1.
        int w = vertical ? half : len, h = vertical ? len : half;
        UiTheme.frame(g, x, y, w, h, BODY, border);
        if (vertical) {
            g.fill(x, y + half, x + w, y + half + 1, DIV);
            pips(g, x, y, half, a);
            pips(g, x, y + half + 1, half, b);
        } else {
            g.fill(x + half, y, x + half + 1, y + h, DIV);
            pips(g, x, y, half, a);
            pips(g, x + half + 1, y, half, b);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        CompoundTag s = session();
        if (s == null) return;
        int me = s.getInt("me"), seats = s.getInt("seats"), turn = s.getInt("turn");
        boolean ended = s.getBoolean("ended"), mine = myTurn(s);
        int cx = left + panelW / 2;

        int leftEnd = s.getInt("el"), rightEnd = s.getInt("er");
        // Opponent boards, centred in a row; pm holds one passed bit per seat.
        int m = Math.max(1, seats - 1);
        // m is kept at least 1 so the division is safe with one seat; the loop below then draws no
        // boards. With panelW 440 and three opponents, (416 - 16) / 3 = 133 is capped to 130.
        int bw = Math.min(130, (panelW - 24 - (m - 1) * 8) / m);
        int x0 = left + (panelW - (m * bw + (m - 1) * 8)) / 2;
        int pm = s.getInt("pm");
        for (int k = 0; k < seats - 1; k++) {
            // Opponents are listed in seat order after the local player: with 4 seats and me = 2,
            // seats 3, 0, 1.
            int seat = (me + 1 + k) % seats;
            int x = x0 + k * (bw + 8), y = top + 30;
            UiTheme.frame(g, x, y, bw, 32, 0xFF10243F, !ended && turn == seat ? 0xFFF2B01E : 0xFF2C5A8C);
            g.drawString(font, font.plainSubstrByWidth(s.getString("sn" + seat), bw - 10), x + 5, y + 4, 0xFFE8EEF7, false);
            // Once the game has ended, the board shows the points from hp instead of the tile
            // count from hc.
            Component sub = ended ? Component.translatable("game.domino.points", s.getInt("hp" + seat))
                    : Component.translatable("game.domino.tiles", s.getInt("hc" + seat));
            g.drawString(font, sub, x + 5, y + 18, 0xFF8EA0B8, false);
            boolean passed = (pm & (1 << seat)) != 0;
            if (!ended && passed) {
                Component pw = Component.translatable("game.domino.passed");
                g.drawString(font, pw, x + bw - 5 - font.width(pw), y + 18, 0xFFF2B01E, false);
            }
        }

        if (!ended) {
            // The prompt to pick an end takes priority over the plain turn message while a tile is
            // selected.
            Component status = (selected >= 0 && mine) ? Component.translatable("game.domino.pick_end")
                    : mine ? Component.translatable("game.session.turn_you")
                    : Component.translatable("game.session.turn_of", s.getString("sn" + turn));
            UiTheme.scaledCentered(g, font, status, cx, top + 68, 0.95F,
                    (selected >= 0 && mine) ? 0xFFF2B01E : (mine ? 0xFF1FA463 : 0xFF8EA0B8));
        }
        Component poolCt = Component.translatable("game.domino.pool", s.getInt("pool"));
        g.drawString(font, poolCt, left + panelW - 12 - font.width(poolCt), top + 68, 0xFF8EA0B8, false);

        // The chain; with a tile selected, the ends it fits are highlighted.
        int[] ch = s.getIntArray("chain");
        int n = ch.length / 3;
        int[][] rects = layoutChain(ch);
        int last = s.getInt("last");
        boolean endL = false, endR = false;
        if (selected >= 0 && mine) {
            endL = DominoGame.has(selected, leftEnd);
            endR = DominoGame.has(selected, rightEnd);
        }
        for (int i = 0; i < n; i++) {
            int[] t = rects[i];
            int v1 = ch[i * 3 + 1], v2 = ch[i * 3 + 2];
            // Only the first tile can mark the left end and only the last can mark the right, so a
            // single tile can show both.
            boolean target = (i == 0 && endL) || (i == n - 1 && endR);
            // The end highlight wins over the border for the tile whose id matches "last".
            int border = target ? 0xFFF2B01E : (ch[i * 3] == last ? 0xFF3FA0E8 : 0xFF2A3340);
            drawTile(g, t[0], t[1], HALF, v1, v2, v1 == v2, border);
        }
        if (n > 0 && selected >= 0 && mine) {
            if (endL) g.drawString(font, "<", rects[0][0] - 9, rects[0][1] + rects[0][3] / 2 - 4, 0xFFF2B01E, true);
            int[] tr = rects[n - 1];
            if (endR) g.drawString(font, ">", tr[0] + tr[2] + 5, tr[1] + tr[3] / 2 - 4, 0xFFF2B01E, true);
        }

        // The local hand.
        List<Integer> hand = sortedHand(s);
        int hn = hand.size();
        int hover = hoverIndex(mx, my, hn);
        for (int i = 0; i < hn; i++) {
            int t = hand.get(i);
            boolean canP = mine && (fitsLeft(s, t) || fitsRight(s, t));
            // A selected tile rises 10, a playable hovered tile 8, other playable tiles 4, and
            // unplayable ones stay put.
            int lift = (t == selected && mine) ? 10 : canP ? (i == hover ? 8 : 4) : 0;
            int x = handX(hn, i), y = handTop() - lift;
            drawTile(g, x, y, HAND_HALF, DominoGame.lo(t), DominoGame.hi(t), true,
                    (t == selected && mine) ? 0xFFF2B01E : (canP ? 0xFF1FA463 : 0xFF2A3340));
            // Unplayable tiles are dimmed only on the local turn; otherwise the whole hand shows
            // normally.
            if (mine && !canP) g.fill(x, y, x + HAND_W, y + HAND_LEN, 0x88000000);
        }

        // Draw or pass is only available when no tile in hand fits.
        boolean noPlay = !canPlayAny(s);
        int poolN = s.getInt("pool");
        // The label is refreshed every frame, so it tracks the pool count and switches to pass
        // when the pool is empty.
        drawBtn.setMessage(poolN > 0 ? Component.translatable("game.domino.draw", poolN) : Component.translatable("game.domino.pass"));
        drawBtn.active = mine && noPlay;

        // Runs after drawing, so a tile that left the hand or a lost turn drops the selection from
        // the next frame on.
        if (selected >= 0 && (!mine || !hand.contains(selected))) selected = -1;
        drawTimers(g, s, left + 12, top + 68);
        drawSessionOverlay(g);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // When rulesBlocks returns true the click goes straight to the superclass, skipping all
        // domino handling.
        if (rulesBlocks(mx, my)) return super.mouseClicked(mx, my, button);
        CompoundTag s = session();
        if (button == 0 && s != null && myTurn(s)) {
            // Play to a chosen end.
            if (selected >= 0) {
                int[] ch = s.getIntArray("chain");
                int n = ch.length / 3;
                if (n > 0) {
                    int[][] rects = layoutChain(ch);
                    int end = endAt(mx, my, rects, n);
                    // End 0 is checked against "el" and end 1 against "er"; a click on an end the
                    // tile does not fit falls through to the hand test.
                    if (end >= 0 && DominoGame.has(selected, end == 0 ? s.getInt("el") : s.getInt("er"))) {
                        send(DominoGame.PLAY, selected, end);
                        selected = -1;
                        return true;
                    }
                }
            }
            // Select / auto-play own tile.
            List<Integer> hand = sortedHand(s);
            int i = hoverIndex(mx, my, hand.size());
            if (i >= 0) {
                int t = hand.get(i);
                boolean l = fitsLeft(s, t), r = fitsRight(s, t);
                if (!l && !r) { selected = -1; return true; }
                // Only a tile that fits both ends needs a chosen end; clicking it again clears the
                // selection.
                if (l && r) selected = (selected == t) ? -1 : t;
                else { send(DominoGame.PLAY, t, l ? DominoGame.LEFT : DominoGame.RIGHT); selected = -1; }
                return true;
            }
            // A left click anywhere else on the local turn clears the selection before the
            // superclass handles it.
            selected = -1;
        }
        return super.mouseClicked(mx, my, button);
    }

    private int endAt(double mx, double my, int[][] rects, int n) {
        int[] el = rects[0], er = rects[n - 1];
        // With a single tile both ends are that tile, so its left half counts as end 0 and its
        // right half as end 1.
        if (n == 1) {
            int[] only = rects[0];
            if (inside(mx, my, only)) return mx < only[0] + only[2] / 2.0 ? 0 : 1;
            return -1;
        }
        // The right end is tested first, so where the padded boxes of the two ends overlap, the
        // click goes to the right end.
        if (inside(mx, my, er)) return 1;
        if (inside(mx, my, el)) return 0;
        return -1;
    }

    private static boolean inside(double mx, double my, int[] r) {
        // Each rectangle is padded by 6 pixels on every side, which widens the hit area around the
        // small chain tiles.
        return mx >= r[0] - 6 && mx < r[0] + r[2] + 6 && my >= r[1] - 6 && my < r[1] + r[3] + 6;
    }
}
