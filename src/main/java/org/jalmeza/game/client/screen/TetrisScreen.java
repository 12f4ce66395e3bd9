/*
 * Client screen that runs a solo Tetris game locally from a server-issued seed and sends the
 * finished run back to the server for checking. The constructor asks for stats; the play button
 * asks for a seed and waits in WAIT. Server replies arrive through ClientSoloData and are polled
 * in tick by comparing a sequence counter. During PLAY each tick advances the TetrisGame and each
 * accepted key action is logged with its tick. Ending the run by game over, the end button or
 * closing the screen sends the seed, final tick and encoded inputs, and the reply fills the
 * game-over overlay.
 */
package org.jalmeza.game.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

import org.jalmeza.game.client.ClientSoloData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.tetris.TetrisGame;
import org.jalmeza.game.tetris.TetrisReplay;

public class TetrisScreen extends GameScreen {
    /**
     * MENU shows stats, WAIT holds until a seed reply arrives or times out, and OVER shows the
     * submitted run's result.
     */
    private enum State { MENU, WAIT, PLAY, PAUSE, OVER }
    /**
     * Used both as the board's row stride and column count and as the pixel multiplier in boardW
     * and boardH.
     */
    private static final int C = 10;
    private static final int[] COLORS = {
            0xFF3CC8E6, 0xFFF0C828, 0xFFAA50DC, 0xFF3CBE5A,
            0xFFDC3C3C, 0xFF3C64E6, 0xFFF08C28
    };

    private State state = State.MENU;
    private TetrisGame game;
    private long seed;
    /**
     * Each entry is a {tick, action} pair, logged only when the game accepted the action; with the
     * seed and end tick it forms the submitted replay.
     */
    private final List<int[]> inputs = new ArrayList<>();
    /**
     * Last seen value of ClientSoloData.tetrisSeq; a different value in tick means a new server
     * message is waiting.
     */
    private int seq;
    /**
     * Starts empty, so the play button stays enabled and the menu shows zeros until the server's
     * info reply arrives.
     */
    private CompoundTag info = new CompoundTag();
    private CompoundTag result;
    private boolean awaitingResult;
    /**
     * Ticks spent in WAIT, compared against the timeout in tick.
     */
    private int waitTicks;

    public TetrisScreen(Screen parent) {
        super(Component.translatable("game.type.tetris"), parent, 340, 244);
        // Taking the current counter means a message already stored before this screen opened is
        // not handled again.
        this.seq = ClientSoloData.tetrisSeq;
        // action 0: request info
        PacketDistributor.sendToServer(SoloActionPayload.of("tetris", SoloActionPayload.INFO));
    }

    @Override protected boolean hasRules() { return true; }
    @Override protected String rulesGame() { return "tetris"; }

    @Override
    protected void buildContent() {
        int cx = left + panelW / 2;
        switch (state) {
            case MENU -> {
                GameButton play = new GameButton(cx - 55, top + 160, 110, 20,
                        Component.translatable("game.tetris.play"), GameButton.Style.PRIMARY, this::requestStart);
                // A non-empty info without an "enabled" key reads as false and disables the
                // button.
                play.active = info.isEmpty() || info.getBoolean("enabled");
                addRenderableWidget(play);
            }
            case PLAY -> addRenderableWidget(new GameButton(left + 236, top + 204, 80, 16,
                    Component.translatable("game.tetris.pause"), GameButton.Style.GHOST, this::pause));
            case PAUSE -> {
                addRenderableWidget(new GameButton(left + 110, top + 112, 120, 18,
                        Component.translatable("game.tetris.resume"), GameButton.Style.NORMAL, this::resume));
                addRenderableWidget(new GameButton(left + 110, top + 136, 120, 18,
                        Component.translatable("game.tetris.end"), GameButton.Style.DANGER, this::gameOver));
            }
            case OVER -> addRenderableWidget(new GameButton(left + 110, top + 166, 120, 18,
                    Component.translatable("game.tetris.again"), GameButton.Style.PRIMARY, this::requestStart));
            default -> { }
        }
    }

    /**
     * Every state change goes through here so the widgets always match the current state's
     * buttons.
     */
    private void setState(State s) { this.state = s; rebuildWidgets(); }

    private void requestStart() {
        // Reset so the WAIT timeout counts from this request, not from an earlier one.
        waitTicks = 0;
        // action 1: request a seed to start a game
        PacketDistributor.sendToServer(SoloActionPayload.of("tetris", SoloActionPayload.START));
        setState(State.WAIT);
    }

    private void startGame(long newSeed) {
        this.seed = newSeed;
        this.game = new TetrisGame(seed);
        // Clearing the log and the last result keeps a new run from carrying the previous replay
        // or overlay text.
        inputs.clear();
        result = null;
        awaitingResult = false;
        setState(State.PLAY);
    }

    private void pause() { if (state == State.PLAY) setState(State.PAUSE); }
    private void resume() { if (state == State.PAUSE) setState(State.PLAY); }

    private void gameOver() {
        // Only PLAY or PAUSE pass, and setState(OVER) below closes that gate, so the end button,
        // onClose, act and tick together submit each run at most once.
        if (game == null || (state != State.PLAY && state != State.PAUSE)) return;
        CompoundTag t = new CompoundTag();
        t.putLong("seed", seed);
        t.putInt("end", game.tickCount);
        t.putByteArray("in", TetrisReplay.encode(inputs));
        // action 2: submit the replay for validation
        PacketDistributor.sendToServer(new SoloActionPayload("tetris", SoloActionPayload.SUBMIT, t));
        // Set before the state switch so the overlay shows the validating text until the result
        // message clears it.
        awaitingResult = true;
        result = null;
        setState(State.OVER);
    }

    @Override
    public void onClose() { // leaving mid-game still submits the run
        if (state == State.PLAY || state == State.PAUSE) gameOver();
        super.onClose();
    }

    private void act(int action) {
        // Read before apply so the logged pair carries the tick the action was issued on.
        int tick = game.tickCount;
        if (game.apply(action)) inputs.add(new int[]{tick, action});
        // An action that ends the game submits at once instead of waiting for the next tick.
        if (game.over) gameOver();
    }

    @Override
    public void tick() {
        super.tick();
        if (ClientSoloData.tetrisSeq != seq) {
            seq = ClientSoloData.tetrisSeq;
            CompoundTag t = ClientSoloData.tetris;
            // The "t" key names the reply kind; unknown kinds are ignored but their sequence
            // number is still consumed.
            switch (t.getString("t")) {
                // Only the menu's play button depends on info, so widgets are rebuilt only in
                // MENU.
                case "info" -> { this.info = t; if (state == State.MENU) rebuildWidgets(); }
                // A seed that arrives after the wait has timed out, or during a game, is dropped.
                case "seed" -> { if (state == State.WAIT) startGame(t.getLong("seed")); }
                case "result" -> {
                    this.result = t;
                    awaitingResult = false;
                    // Copying the new best into info lets the menu show it after returning from
                    // the game.
                    if (t.contains("best")) info.putLong("best", t.getLong("best"));
                }
            }
        }
        // The pre-increment makes the screen fall back on the tick waitTicks reaches 101, about
        // five seconds at 20 client ticks per second.
        if (state == State.WAIT && ++waitTicks > 100) setState(State.MENU); // give up waiting for the seed
        if (state == State.PLAY && game != null) {
            game.tick();
            // Natural game over is detected here after gravity and submitted on the same tick.
            if (game.over) gameOver();
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While playing every key is consumed, even unmapped ones, so Escape pauses instead of
        // closing the screen.
        if (state == State.PLAY && game != null) {
            int a = switch (key) {
                case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> TetrisGame.LEFT;
                case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> TetrisGame.RIGHT;
                case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_W -> TetrisGame.CW;
                case GLFW.GLFW_KEY_Z -> TetrisGame.CCW;
                case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> TetrisGame.SOFT;
                case GLFW.GLFW_KEY_SPACE -> TetrisGame.HARD;
                case GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_LEFT_SHIFT -> TetrisGame.HOLD;
                // Pause keys yield -1 so they are not recorded as game actions.
                case GLFW.GLFW_KEY_P, GLFW.GLFW_KEY_ESCAPE -> { pause(); yield -1; }
                default -> -1;
            };
            if (a >= 0) act(a);
            return true;
        }
        // Other keys fall through to the parent, so only Escape and P resume.
        if (state == State.PAUSE && (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_P)) {
            resume();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    // ==== rendering ====

    private void cell(GuiGraphics g, int x, int y, int size, int color) {
        // Draws a bevelled square: the dark fill shows as a one-pixel bottom and right edge, the
        // base colour covers the rest, and light one-pixel lines sit on the top and left; for size
        // 10 the base spans 9 by 9.
        int light = UiTheme.brighten(color, 60);
        int dark = UiTheme.brighten(color, -70);
        g.fill(x, y, x + size, y + size, dark);
        g.fill(x, y, x + size - 1, y + size - 1, color);
        g.fill(x, y, x + size - 1, y + 1, light);
        g.fill(x, y, x + 1, y + size - 1, light);
    }

    private void mini(GuiGraphics g, int type, int cx, int cy, int size) {
        // Uses rotation 0 of the piece, stored as four flattened (x, y) offset pairs.
        int[] c = TetrisGame.CELLS[type][0];
        // The 9 and -9 starts are sentinels that any piece offset replaces on the first pass.
        int minX = 9, maxX = -9, minY = 9, maxY = -9;
        for (int i = 0; i < 4; i++) {
            minX = Math.min(minX, c[2 * i]); maxX = Math.max(maxX, c[2 * i]);
            minY = Math.min(minY, c[2 * i + 1]); maxY = Math.max(maxY, c[2 * i + 1]);
        }
        // Centres the bounding box on (cx, cy); a box 4 cells wide and 1 tall at size 7 gives ox =
        // cx - 14 and oy = cy - 3, since 7 / 2 rounds down.
        int ox = cx - (maxX - minX + 1) * size / 2;
        int oy = cy - (maxY - minY + 1) * size / 2;
        for (int i = 0; i < 4; i++) {
            cell(g, ox + (c[2 * i] - minX) * size, oy + (c[2 * i + 1] - minY) * size,
                    size, COLORS[type]);
        }
    }

    private void stat(GuiGraphics g, int x, int y, String key, String value) {
        UiTheme.frame(g, x, y, 100, 32, 0xFF10243F, 0xFF2C5A8C);
        g.drawString(font, Component.translatable(key), x + 6, y + 5, 0xFF8EA0B8, false);
        g.drawString(font, value, x + 6, y + 17, 0xFFE8EEF7, false);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // The whole game view is painted here, under the widgets that the parent draws later.
        super.renderBackground(g, mx, my, pt);
        int cx = left + panelW / 2;
        if (state == State.MENU || state == State.WAIT) {
            drawMenu(g, cx);
            return;
        }
        // No board exists before the first game has started.
        if (game == null) return;

        int bx = left + 120, by = top + 28;
        UiTheme.frame(g, bx, by, boardW(), boardH(), 0xFF0A0F1C, 0xFF2C5A8C);
        // Translucent one-pixel grid lines every 10 pixels, skipping the outer edges covered by
        // the frame.
        for (int x = 1; x < C; x++) g.fill(bx + x * 10, by, bx + x * 10 + 1, by + boardH(), 0x12FFFFFF);
        for (int y = 1; y < TetrisGame.H; y++) g.fill(bx, by + y * 10, bx + boardW(), by + y * 10 + 1, 0x12FFFFFF);

        for (int y = 0; y < TetrisGame.H; y++) for (int x = 0; x < C; x++) {
            // The board is a flat row-major array; 0 is empty and other values are a piece type
            // plus one, hence COLORS[v - 1].
            int v = game.board[y * C + x];
            if (v != 0) cell(g, bx + x * 10, by + y * 10, 10, COLORS[v - 1]);
        }
        if (!game.over) {
            int[] c = game.cells();
            int gy = game.ghostY();
            for (int i = 0; i < 4; i++) {
                // The ghost keeps the piece colour's RGB with alpha replaced by 0x44; rows above
                // the top (y < 0) are skipped.
                int x = game.px + c[2 * i], y = gy + c[2 * i + 1];
                if (y >= 0) g.fill(bx + x * 10, by + y * 10, bx + x * 10 + 10, by + y * 10 + 10,
                        (COLORS[game.type] & 0x00FFFFFF) | 0x44000000);
            }
            // The live piece is drawn after its ghost so it covers the ghost where they overlap.
            for (int i = 0; i < 4; i++) {
                int x = game.px + c[2 * i], y = game.py + c[2 * i + 1];
                if (y >= 0) cell(g, bx + x * 10, by + y * 10, 10, COLORS[game.type]);
            }
        }

        stat(g, left + 10, top + 40, "game.tetris.score", UiTheme.fmt(game.score));
        stat(g, left + 10, top + 78, "game.tetris.lines", String.valueOf(game.lines));
        // The game's level counts from 0 and is shown counting from 1.
        stat(g, left + 10, top + 116, "game.tetris.level", String.valueOf(game.level + 1));

        int rx = left + 230;
        UiTheme.frame(g, rx, top + 28, 100, 86, 0xFF10243F, 0xFF2C5A8C);
        g.drawString(font, Component.translatable("game.tetris.next"), rx + 6, top + 33, 0xFF8EA0B8, false);
        // Three upcoming pieces 22 pixels apart, the first drawn at cell size 7 and the others at
        // 5.
        for (int i = 0; i < 3; i++) mini(g, game.nextType(i), rx + 50, top + 56 + i * 22, i == 0 ? 7 : 5);
        UiTheme.frame(g, rx, top + 120, 100, 52, 0xFF10243F, 0xFF2C5A8C);
        g.drawString(font, Component.translatable("game.tetris.hold"), rx + 6, top + 125, 0xFF8EA0B8, false);
        // A negative holdType means nothing is held.
        if (game.holdType >= 0) mini(g, game.holdType, rx + 50, top + 150, 7);

        // Overlays come last so they cover the board and side panels.
        if (state == State.PAUSE) overlay(g, 100, "game.tetris.paused", 0xFFF2B01E);
        if (state == State.OVER) drawOver(g);
    }

    /**
     * The board is 10 columns of 10 pixels by 20 rows of 10 pixels, giving 100 by 200.
     */
    private static int boardW() { return TetrisGame.W * C; }
    private static int boardH() { return TetrisGame.H * C; }

    private void overlay(GuiGraphics g, int h, String titleKey, int color) {
        // Darkens exactly the 100 by 200 board rectangle before drawing the dialog frame over it.
        g.fill(left + 120, top + 28, left + 220, top + 228, 0xAA000000);
        UiTheme.frame(g, left + 100, top + 70, 140, h, 0xFF0D1A2E, 0xFF3FA0E8);
        UiTheme.scaledCentered(g, font, Component.translatable(titleKey), left + 170, top + 78, 1.4f, color);
    }

    private void drawOver(GuiGraphics g) {
        overlay(g, 124, "game.tetris.over", 0xFFD13A3A);
        int cx = left + 170;
        UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.final",
                UiTheme.fmt(game.score), game.lines), cx, top + 98, 0.9f, 0xFFE8EEF7);
        // A null result also covers a reply that never arrives, so the text stays on validating.
        if (awaitingResult || result == null) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.validating"),
                    cx, top + 116, 0.9f, 0xFF8EA0B8);
            return;
        }
        if (!result.getBoolean("ok")) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.invalid"),
                    cx, top + 116, 0.9f, 0xFFD13A3A);
            return;
        }
        // Each reward line moves y down, so with a record and XP the record sits at top + 114, XP
        // at 126 and tokens at 138.
        int y = top + 114;
        if (result.getBoolean("record")) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.record"),
                    cx, y, 1.0f, 0xFFF2B01E);
            y += 12;
        }
        if (result.getInt("xp") > 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.result.xp",
                    UiTheme.fmt(result.getInt("xp"))), cx, y, 0.9f, 0xFF3FA0E8);
            y += 11;
        }
        if (result.getInt("tokens") > 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.tokens",
                    UiTheme.fmt(result.getInt("tokens"))), cx, y, 0.9f, 0xFF1FA463);
        }
        // Shown at the current y only when neither reward line was drawn, so it never overlaps
        // them.
        if (result.getInt("xp") == 0 && result.getInt("tokens") == 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.cap"),
                    cx, y, 0.8f, 0xFF8EA0B8);
        }
    }

    private void drawMenu(GuiGraphics g, int cx) {
        UiTheme.scaledCentered(g, font, Component.translatable("game.type.tetris"), cx, top + 36, 2.6f, 0xFFF2B01E);
        UiTheme.scaledCentered(g, font, Component.translatable("game.type.tetris.desc"),
                cx, top + 62, 0.9f, 0xFF8EA0B8);
        UiTheme.frame(g, left + 70, top + 82, 200, 66, 0xFF10243F, 0xFF2C5A8C);
        g.drawString(font, Component.translatable("game.tetris.best"), left + 80, top + 90, 0xFF8EA0B8, false);
        String best = UiTheme.fmt(info.getLong("best"));
        // Values are right-aligned to left + 260 by subtracting their rendered width.
        g.drawString(font, best, left + 260 - font.width(best), top + 90, 0xFFF2B01E, false);
        g.drawString(font, Component.translatable("game.tetris.games"), left + 80, top + 104, 0xFF8EA0B8, false);
        String games = UiTheme.fmt(info.getInt("games"));
        g.drawString(font, games, left + 260 - font.width(games), top + 104, 0xFFE8EEF7, false);
        g.drawString(font, Component.translatable("game.tetris.xp_today"), left + 80, top + 118, 0xFF8EA0B8, false);
        String xp = info.getInt("xpToday") + " / " + info.getInt("xpCap");
        g.drawString(font, xp, left + 260 - font.width(xp), top + 118, 0xFF3FA0E8, false);
        // Shown only when info explicitly says disabled; an empty info shows no warning.
        if (info.contains("enabled") && !info.getBoolean("enabled")) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.status.disabled"),
                    cx, top + 136, 1.0f, 0xFFD13A3A);
        }
        if (state == State.WAIT) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.connecting"),
                    cx, top + 165, 1.0f, 0xFF8EA0B8);
        }
        UiTheme.scaledCentered(g, font, Component.translatable("game.tetris.keys"),
                cx, top + 190, 0.8f, 0xFF8EA0B8);
    }
}
