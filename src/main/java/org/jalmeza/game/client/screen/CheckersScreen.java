/*
 * Draws a checkers session from the synced session tag and turns clicks into move requests.
 * renderBackground rebuilds the board through refresh only when a new sync has arrived, then
 * paints empty cells, the last move, reachable cells, pieces and a side panel with bet, prize,
 * seats and timers. mouseClicked relies on the board built there: a click on an own piece selects
 * it and caches its reachable cells, and a click on one of those cells sends a MOVE action to the
 * server.
 */
package org.jalmeza.game.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.checkers.CheckersBoard;
import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.GameActionPayload;

public class CheckersScreen extends SessionScreen {
    /**
     * SX and SY are pixels per board unit of X and Y; R is the piece radius in pixels.
     */
    private static final int SX = 7, SY = 12, R = 5;
    /** Seat colours, indexed relative to the local player's seat. */
    private static final int[] SEAT_COLORS = {
            0xFFF2B01E, 0xFFD13A3A, 0xFF1FA463, 0xFFA060E8, 0xFF3FC8E8, 0xFFE8EEF7};
    /**
     * lastRecv is the recvMillis of the sync the board was built from; -1 forces a build on the
     * first frame.
     */
    private CheckersBoard board; private long lastRecv = -1; private int cx0, cy0;
    private int selected = -1; private List<Integer> reach = new ArrayList<>();

    public CheckersScreen() { super(Component.translatable("game.type.checkers"), 340, 244); }

    @Override protected void buildContent() {
        cx0 = left + 100; cy0 = top + HEADER_H + 14;
        sessionWidgets(left + 8, top + HEADER_H + 4, 192, 210, left + 216, top + 220);
    }

    /**
     * Fills a circle one pixel row at a time; for r = 5, dy = 0 gives half = round(sqrt(25.5)) = 5
     * (11 px wide) and dy = ±5 gives round(sqrt(0.5)) = 1 (3 px wide).
     */
    private static void disc(GuiGraphics g, int cx, int cy, int r, int c) {
        for (int dy = -r; dy <= r; dy++) {
            int half = (int) Math.round(Math.sqrt(r * r - dy * dy + 0.5));
            g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, c);
        }
    }
    private int px(int cell) { return cx0 + CheckersBoard.X[cell] * SX; }
    private int py(int cell) { return cy0 + CheckersBoard.Y[cell] * SY; }

    private void refresh(CompoundTag s) {
        // Skips the rebuild while the same sync is shown, so the selection survives between
        // frames.
        if (board != null && lastRecv == ClientGameState.recvMillis) return;
        lastRecv = ClientGameState.recvMillis;
        board = new CheckersBoard(s.getInt("seats"));
        byte[] b = s.getByteArray("b");
        for (int i = 0; i < Math.min(b.length, CheckersBoard.N); i++)
            board.owner[i] = b[i] - 1; // 0 empty / 1 seat1 → -1 / 0
        // The selection and reach were computed on the previous board, so they are dropped with
        // it.
        selected = -1; reach = new ArrayList<>();
    }

    private boolean myTurn(CompoundTag s) {
        // Moves are accepted only when the game has not ended, the turn is the local seat's,
        // wdLeft is zero and no overlay is open.
        return !s.getBoolean("ended") && s.getInt("turn") == s.getInt("me")
                && s.getInt("wdLeft") == 0 && !overlayOpen();
    }

    /**
     * Rotates colours so the local seat always gets index 0; with me = 2, seat 2 maps to 0 and
     * seat 1 to (1 - 2 + 6) % 6 = 5.
     */
    private int color(int seat, int me) { return SEAT_COLORS[(seat - me + 6) % 6]; }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        CompoundTag s = session(); if (s == null) return;
        refresh(s);
        int me = s.getInt("me"), seats = s.getInt("seats"), turn = s.getInt("turn");
        boolean ended = s.getBoolean("ended");
        int goal = board.goalCorner(me);

        // board
        UiTheme.frame(g, left + 8, top + HEADER_H + 4, 192, 210, 0xFF0A1424, 0xFF2C5A8C);
        int lf = s.getInt("lf"), lt = s.getInt("lt");
        for (int c = 0; c < CheckersBoard.N; c++) {
            int x = px(c), y = py(c);
            // Empty cells in the local player's goal corner get a warmer tint.
            boolean inGoal = CheckersBoard.CORNER[c] == goal;
            if (board.owner[c] < 0) disc(g, x, y, R - 2, inGoal ? 0xFF5A4A1E : 0xFF26354F);
            if (c == lf) disc(g, x, y, R - 1, 0x66F2B01E); // last move
        }
        for (int c : reach) disc(g, px(c), py(c), R - 1, 0xFF1FA463);
        for (int c = 0; c < CheckersBoard.N; c++) {
            int o = board.owner[c]; if (o < 0) continue;
            int x = px(c), y = py(c);
            if (c == selected) disc(g, x, y, R + 2, 0xFFE8EEF7);
            // A darker disc one pixel wider than the fill gives each piece a rim.
            disc(g, x, y, R, UiTheme.brighten(color(o, me), -50));
            disc(g, x, y, R - 1, color(o, me));
            if (c == lt) disc(g, x, y, 2, 0xFFFFFFFF);
        }

        // side panel
        int ix = left + 212, bet = s.getInt("bet");
        g.drawString(font, Component.translatable("game.session.bet", UiTheme.fmt(bet)),
                ix, top + HEADER_H + 10, 0xFFF2B01E, false);
        // The cast to long happens before multiplying, so a large bet times seats cannot overflow
        // int.
        g.drawString(font, Component.translatable("game.session.prize", UiTheme.fmt((long) bet * seats)),
                ix, top + HEADER_H + 22, 0xFFE8EEF7, false);
        for (int i = 0; i < seats; i++) {
            int y = top + HEADER_H + 42 + i * 15;
            disc(g, ix + 5, y + 4, R - 1, color(i, me));
            String name = font.plainSubstrByWidth(s.getString("sn" + i), 92);
            g.drawString(font, name, ix + 14, y,
                    !ended && turn == i ? 0xFFF2B01E : 0xFFE8EEF7, false);
            if (!ended && turn == i) g.fill(ix - 4, y + 1, ix - 1, y + 7, 0xFFF2B01E);
        }
        boolean mine = myTurn(s);
        // The turn line is hidden once the game ends or while wdLeft is nonzero.
        if (!ended && s.getInt("wdLeft") == 0)
            g.drawString(font, mine ? Component.translatable("game.session.turn_you")
                            : Component.translatable("game.session.turn_of", s.getString("sn" + turn)),
                    ix, top + HEADER_H + 136, mine ? 0xFF1FA463 : 0xFF8EA0B8, false);
        drawTimers(g, s, ix, top + HEADER_H + 152);
        drawSessionOverlay(g);
    }

    private int cellAt(double mx, double my) {
        // Picks the cell centre nearest the cursor within 8 px (64 is 8 squared); on equal
        // distance the later cell wins because of <=, and -1 means no hit.
        int best = -1; double bd = 64.0;
        for (int c = 0; c < CheckersBoard.N; c++) {
            double dx = mx - px(c), dy = my - py(c), d = dx * dx + dy * dy;
            if (d <= bd) { bd = d; best = c; }
        }
        return best;
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        CompoundTag s = session();
        if (button == 0 && s != null && board != null && myTurn(s)) {
            int c = cellAt(mx, my);
            if (c >= 0) {
                int me = s.getInt("me");
                // A click on a reachable cell sends selected as the source and c as the target,
                // then clears the selection until the next sync redraws the board.
                if (selected >= 0 && reach.contains(c)) {
                    PacketDistributor.sendToServer(new GameActionPayload(
                            GameActionPayload.MOVE, "", "", selected, c, 0));
                    selected = -1; reach = new ArrayList<>();
                } else if (board.owner[c] == me) {
                    selected = c; reach = board.reachable(c);
                } else { selected = -1; reach = new ArrayList<>(); }
                // Any click that lands on a cell is consumed here; misses fall through to the
                // session widgets.
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

}
