/*
 * Mirrors a Minesweeper board that lives on the server, and keeps only the flag marks on the
 * client. The constructor asks for stats. `tick` polls `ClientSoloData` for a changed sequence
 * number and stores either an info tag (bests, wins, daily XP) or a board tag, which `setBoard`
 * adopts. Clicks become cell indices through the `gx`, `gy` and `cell` fields. Those fields are
 * written only by `renderContent`, so clicks are ignored until the first frame has drawn a board.
 * Reveal and chord clicks only send per-cell requests, and the grid changes when the server's
 * board reply arrives in `tick`.
 */
package org.jalmeza.game.client.screen;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientSoloData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.SoloActionPayload;

/**
 * Minesweeper: three level buttons plus a New button, a mine counter + timer,
 * and the grid: left-click reveals, right-click flags, left-click a revealed
 * number to chord.
 */
public class MinesweeperScreen extends GameScreen {

    // Number colours, indexed by the cell value 0-8.
    private static final int[] NUM_COLORS = {0, 0xFF4A8CF0, 0xFF2DB85B, 0xFFE8483E, 0xFF7A7AF0,
            0xFFC03A3A, 0xFF2AC0C0, 0xFFE8EEF7, 0xFF8EA0B8};

    /**
     * Selected difficulty, 0 to 2, which indexes the best and wins arrays; `setBoard` overwrites
     * it with the board's own level.
     */
    private int level;
    /**
     * Last seen value of `ClientSoloData.minesweeperSeq`. It starts at the current value, so a
     * message stored before this screen opened is not handled again by `tick`.
     */
    private int seq;
    /**
     * Starts empty so the New button stays active until the first info reply says otherwise.
     */
    private CompoundTag info = new CompoundTag();
    private CompoundTag board; // non-null while a game is in progress/over
    private boolean[] flags = new boolean[0]; // client-side flag overlay
    /**
     * Client clock when the current board arrived; `seconds()` adds the time since then to the
     * server's elapsed value.
     */
    private long recvMs;
    /**
     * Cell side in pixels, zero until the first rendered board, which makes `cellAt` reject every
     * click.
     */
    private int cell;
    private int gx;
    private int gy; // grid origin, set during render

    public MinesweeperScreen(Screen parent) {
        super(Component.translatable("game.type.minesweeper"), parent, 440, 290);
        this.seq = ClientSoloData.minesweeperSeq;
        // The reply to this action-0 request is picked up later by `tick`, not returned here.
        PacketDistributor.sendToServer(SoloActionPayload.of("minesweeper", SoloActionPayload.INFO));
    }

    @Override protected boolean hasRules() { return true; }
    @Override protected String rulesGame() { return "minesweeper"; }

    @Override
    protected void computeSize() {
        this.panelW = fitW(440);
        this.panelH = fitH(290);
    }

    @Override
    protected void buildContent() {
        // Level buttons sit 74 px apart (70 wide plus a 4 px gap). Picking one only moves the
        // highlight; no game starts until New is pressed.
        int x = this.left + 12, y = this.top + HEADER_H + 8;
        for (int i = 0; i < 3; i++) {
            final int lvl = i;
            this.addRenderableWidget(new GameButton(x + i * 74, y, 70, 18, Component.translatable("game.minesweeper.level." + i),
                    GameButton.Style.GHOST, () -> { level = lvl; this.rebuildWidgets(); }).selected(level == i));
        }
        GameButton again = this.addRenderableWidget(new GameButton(this.left + this.panelW - 12 - 110, y, 110, 18,
                Component.translatable("game.minesweeper.new"), GameButton.Style.PRIMARY, this::startGame));
        // New is disabled only once an info reply has arrived with enabled set to false.
        again.active = info.isEmpty() || info.getBoolean("enabled");
    }

    private void startGame() {
        CompoundTag t = new CompoundTag();
        t.putInt("d", level);
        PacketDistributor.sendToServer(new SoloActionPayload("minesweeper", SoloActionPayload.START, t));
        // With no board, render shows the no-game text and `cellAt` rejects clicks until the
        // server's board reply arrives.
        this.board = null; // loading until the server replies
    }

    private int w() { return board == null ? 0 : board.getInt("w"); }
    private int h() { return board == null ? 0 : board.getInt("h"); }
    /**
     * Status 0 is treated as a game in progress everywhere, 1 as won and 2 as lost; with no board
     * it reads 0.
     */
    private int status() { return board == null ? 0 : board.getInt("status"); }

    private void setBoard(CompoundTag t) {
        // Flags are reset for a first board, a change of size, or a status-0 board whose elapsed
        // is negative (a timer `seconds()` shows as 0).
        boolean fresh = board == null || board.getInt("w") != t.getInt("w") || board.getInt("h") != t.getInt("h")
                || (t.getLong("elapsed") < 0L && t.getInt("status") == 0);
        this.board = t;
        this.recvMs = Util.getMillis();
        this.level = t.getInt("level");
        // The length check also keeps `flags` the same size as the grid, so `flags[idx]` stays in
        // bounds in `mouseClicked` and `drawCell`.
        if (fresh || flags.length != w() * h()) flags = new boolean[w() * h()];
        // Drop client flags on cells that have been revealed.
        byte[] cells = t.getByteArray("cells");
        // -1 marks a hidden cell, so any other value means the cell was revealed and its flag is
        // dropped. The loop is bounded by both arrays in case the cell array is shorter.
        for (int i = 0; i < flags.length && i < cells.length; i++) if (cells[i] != -1) flags[i] = false;
    }

    @Override
    public void tick() {
        super.tick();
        // Each server message bumps the sequence number, so this check handles every message
        // exactly once.
        if (ClientSoloData.minesweeperSeq == seq) return;
        this.seq = ClientSoloData.minesweeperSeq;
        CompoundTag t = ClientSoloData.minesweeper;
        switch (t.getString("t")) {
            // An embedded board is adopted only when none is shown, so an info refresh never
            // replaces a game on screen. Rebuilding updates the New button's active state.
            case "info" -> { this.info = t; if (t.contains("board") && board == null) setBoard(t.getCompound("board")); this.rebuildWidgets(); }
            case "board" -> {
                setBoard(t);
                // Only a finish reply carries "best"; ordinary move replies just replace the
                // board.
                if (t.contains("best")) {
                    // a finish reply: fold the server's new bests + added XP back into info
                    int[] best = info.getIntArray("best"), wins = info.getIntArray("wins");
                    // Guards arrays shorter than the level index, such as the empty arrays read
                    // before any info reply has arrived.
                    if (level < best.length && level < wins.length) {
                        best[level] = t.getInt("best");
                        wins[level] = t.getInt("wins");
                        info.putIntArray("best", best);
                        info.putIntArray("wins", wins);
                    }
                    // Daily XP is kept current locally instead of asking the server for fresh
                    // info.
                    info.putInt("xpToday", info.getInt("xpToday") + t.getInt("xp"));
                }
            }
            default -> {}
        }
    }

    private int cellAt(double mx, double my) {
        if (board == null || cell <= 0) return -1;
        // Uses floor rather than an int cast, so points left of or above the grid become negative.
        // For example, mx = gx - 3 with cell 16 gives -0.19, which floors to -1 and is rejected; a
        // cast would give 0.
        int cx = (int) Math.floor((mx - gx) / cell);
        int cy = (int) Math.floor((my - gy) / cell);
        if (cx < 0 || cy < 0 || cx >= w() || cy >= h()) return -1;
        // Row-major index: on a 9-wide grid, column 2 of row 3 is 3 * 9 + 2 = 29.
        return cy * w() + cx;
    }

    private void reveal(int idx) {
        CompoundTag t = new CompoundTag();
        t.putInt("c", idx);
        PacketDistributor.sendToServer(new SoloActionPayload("minesweeper", SoloActionPayload.REVEAL, t));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (rulesBlocks(mx, my)) return super.mouseClicked(mx, my, button);
        int idx = cellAt(mx, my);
        // Clicks off the grid, or after the game is won or lost, go to the widgets instead.
        if (idx < 0 || status() != 0) return super.mouseClicked(mx, my, button);
        byte[] cells = board.getByteArray("cells");
        int v = cells[idx];
        // Flags toggle only on the client and only on hidden cells; a right-click on a revealed
        // cell falls through to super.
        if (button == 1 && v == -1) { // right click: flag a hidden cell
            flags[idx] = !flags[idx];
            return true;
        }
        if (button == 0) {
            // A flagged hidden cell ignores left clicks. Left clicks on other revealed values are
            // consumed with no effect.
            if (v == -1 && !flags[idx]) reveal(idx);
            else if (v >= 1 && v <= 8) chord(idx, cells);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    /** Chord: if the revealed number at idx matches its flagged neighbours, open the rest. */
    private void chord(int idx, byte[] cells) {
        // Recovers the column and row from the row-major index.
        int w = w(), h = h(), x = idx % w, y = idx / w, count = 0;
        for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
            int nx = x + dx, ny = y + dy;
            if ((dx != 0 || dy != 0) && nx >= 0 && ny >= 0 && nx < w && ny < h && flags[ny * w + nx]) count++;
        }
        // Compares against client flags only. A 2 with exactly two flagged neighbours opens its
        // other hidden neighbours; with one or three flagged, nothing is sent.
        if (count != cells[idx]) return;
        for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
            int nx = x + dx, ny = y + dy;
            if ((dx != 0 || dy != 0) && nx >= 0 && ny >= 0 && nx < w && ny < h) {
                int n = ny * w + nx;
                // Sends one reveal request per unflagged hidden neighbour.
                if (cells[n] == -1 && !flags[n]) reveal(n);
            }
        }
    }

    private int seconds() {
        if (board == null) return 0;
        // A finished game shows the final seconds sent by the server instead of a running clock.
        if (status() != 0) return board.getInt("seconds");
        long el = board.getLong("elapsed");
        // Server elapsed milliseconds plus local time since receipt. For example, elapsed 12500
        // received 3200 ms ago gives 15 s; a negative elapsed shows 0.
        return el < 0 ? 0 : (int) ((el + Util.getMillis() - recvMs) / 1000);
    }

    /**
     * The mine counter subtracts this count, so it goes negative when there are more flags than
     * mines.
     */
    private int flagCount() {
        int n = 0;
        for (boolean f : flags) if (f) n++;
        return n;
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        int cx = this.left + this.panelW / 2;
        int barY = this.top + HEADER_H + 32;
        if (board == null) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.no_game"), cx, this.top + this.panelH / 2 - 10, 1.1F, 0xFFE8EEF7);
            drawInfo(g, cx, this.top + this.panelH / 2 + 8);
            return;
        }
        int mines = board.getInt("mines");
        g.drawString(font, Component.translatable("game.minesweeper.mines_left", mines - flagCount()), this.left + 14, barY, 0xFFD13A3A, false);
        Component time = Component.translatable("game.minesweeper.time", seconds());
        g.drawString(font, time, this.left + this.panelW - 14 - font.width(time), barY, 0xFFF2B01E, false);

        int w = w(), h = h();
        // Largest cell that fits the panel width less 24 and the height less 122, clamped to
        // 8..20. On a 440x290 panel, a 9x9 grid gets min(46, 18) = 18, and a 16x16 grid gets
        // min(26, 10) = 10.
        cell = Math.max(8, Math.min(20, Math.min((this.panelW - 24) / w, (this.panelH - HEADER_H - 98) / h)));
        gx = cx - (w * cell) / 2;
        gy = barY + 14;
        UiTheme.frame(g, gx - 2, gy - 2, w * cell + 4, h * cell + 4, 0xFF0A1424, 0xFF2C5A8C);
        byte[] cells = board.getByteArray("cells");
        // Hover uses the `gx`, `gy` and `cell` values just computed for this frame.
        int hov = cellAt(mx, my);
        for (int i = 0; i < w * h && i < cells.length; i++) drawCell(g, i, cells[i], i == hov);

        int by = gy + h * cell + 8;
        int st = status();
        if (st == 1) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.won", board.getInt("seconds")), cx, by, 1.1F, 0xFF1FA463);
            drawReward(g, cx, by + 12);
        } else if (st == 2) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.lost"), cx, by, 1.1F, 0xFFD13A3A);
        } else {
            drawInfo(g, cx, by);
        }
    }

    private void drawReward(GuiGraphics g, int cx, int y) {
        // Reward lines stack 10 px apart, and each is shown only when it applies.
        if (board.getBoolean("record")) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.record"), cx, y, 0.9F, 0xFFF2B01E);
            y += 10;
        }
        if (board.getInt("xp") > 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.result.xp", UiTheme.fmt(board.getInt("xp"))), cx, y, 0.9F, 0xFF3FA0E8);
            y += 10;
        }
        // The cap note appears only when a win earned no tokens, no XP and no record.
        if (board.getInt("tokens") > 0)
            UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.tokens", UiTheme.fmt(board.getInt("tokens"))), cx, y, 0.9F, 0xFF1FA463);
        else if (board.getInt("xp") == 0 && !board.getBoolean("record"))
            UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.cap"), cx, y, 0.8F, 0xFF8EA0B8);
    }

    private void drawInfo(GuiGraphics g, int cx, int y) {
        int[] best = info.getIntArray("best");
        // A best of 0 or a missing entry is shown as "--".
        String b = level < best.length && best[level] > 0 ? best[level] + " s" : "--";
        UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.best", b), cx, y, 0.9F, 0xFF8EA0B8);
        UiTheme.scaledCentered(g, font, Component.translatable("game.minesweeper.xp_today",
                info.getInt("xpToday"), info.getInt("xpCap")), cx, y + 11, 0.9F, 0xFF3FA0E8);
    }

    private void drawCell(GuiGraphics g, int i, int v, boolean hov) {
        int x = gx + (i % w()) * cell, y = gy + (i / w()) * cell, s = cell;
        if (v == -1) { // hidden
            // The hover highlight shows only while the game is in progress.
            int base = hov && status() == 0 ? 0xFF3A5A8C : 0xFF2C4A78;
            // Bevel: a dark full square, the base colour inset one pixel at the right and bottom,
            // then brighter top and left edges.
            g.fill(x, y, x + s, y + s, UiTheme.brighten(base, -40));
            g.fill(x, y, x + s - 1, y + s - 1, base);
            g.fill(x, y, x + s - 1, y + 1, UiTheme.brighten(base, 50));
            g.fill(x, y, x + 1, y + s - 1, UiTheme.brighten(base, 50));
            if (flags[i]) flag(g, x, y, s);
            return;
        }
        // 10 is the detonated mine, so only that cell gets a red background; 9 draws the same mine
        // on the normal revealed colour.
        g.fill(x, y, x + s, y + s, v == 10 ? 0xFF8A2020 : 0xFF0F1A2C); // detonated mine is red
        g.fill(x, y, x + s - 1, y + s - 1, v == 10 ? 0xFFC03030 : 0xFF16263E);
        if (v >= 1 && v <= 8) {
            String t = String.valueOf(v);
            // Centres the digit assuming glyphs 8 px tall, nudged 1 px right and down.
            g.drawString(font, t, x + (s - font.width(t)) / 2 + 1, y + (s - 8) / 2 + 1, NUM_COLORS[v], false);
        } else if (v == 9 || v == 10) { // mine
            // The mine is a square plus vertical and horizontal bars around the cell centre, with
            // a small light highlight at upper left.
            int m = s / 2;
            g.fill(x + m - 3, y + m - 3, x + m + 3, y + m + 3, 0xFF050A14);
            g.fill(x + m - 1, y + m - 5, x + m + 1, y + m + 5, 0xFF050A14);
            g.fill(x + m - 5, y + m - 1, x + m + 5, y + m + 1, 0xFF050A14);
            g.fill(x + m - 2, y + m - 2, x + m, y + m, 0xFFE8EEF7);
        }
    }

    private static void flag(GuiGraphics g, int x, int y, int s) {
        // A white pole at the cell's centre line, a red pennant at its top right and a white base
        // near the bottom.
        int m = s / 2;
        g.fill(x + m - 1, y + 3, x + m, y + s - 3, 0xFFE8EEF7);
        g.fill(x + m, y + 3, x + m + 4, y + 7, 0xFFD13A3A);
        g.fill(x + m - 3, y + s - 4, x + m + 3, y + s - 3, 0xFFE8EEF7);
    }
}
