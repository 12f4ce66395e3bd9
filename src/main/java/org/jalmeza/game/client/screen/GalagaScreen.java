/*
 * Runs a Galaga match on the client and drives the screen through MENU, WAIT, PLAY, PAUSE and
 * OVER. Opening the screen sends action 0. Pressing Play sends action 1 and moves to WAIT, and
 * tick() polls ClientSoloData by sequence number: a seed starts a GalagaGame, an info message
 * fills the menu, and a result message fills the end overlay. While playing, tick() advances the
 * game and copies its booms into local effects, and key events go through act(), which logs each
 * accepted action with the tick it took effect on. gameOver() packs the seed, the final tick and
 * the encoded log into action 2 and shows OVER until a result arrives. Every state change goes
 * through setState, so buildContent always rebuilds the buttons for the current state.
 */
package org.jalmeza.game.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientSoloData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.galaga.GalagaGame;
import org.jalmeza.game.galaga.GalagaReplay;
import org.jalmeza.game.network.SoloActionPayload;
import org.lwjgl.glfw.GLFW;

/**
 * Client screen for the Galaga mini-game. A local {@link GalagaGame} is simulated and drawn
 * here; every accepted input is logged with its tick, and when the match ends the seed, the
 * final tick and the input log are sent to the server.
 */
public class GalagaScreen extends GameScreen {
    /**
     * State decides both which buttons buildContent adds and what renderBackground draws; WAIT
     * means a start request has been sent and no seed has arrived yet.
     */
    private enum State { MENU, WAIT, PLAY, PAUSE, OVER }

    // ---- sprites -------------------------------------------------------------------------------
    // One char = one field px; '.' transparent; any other letter = palette colour.
    private static final String[] SHIP = {
            "......w......",
            "......w......",
            ".....www.....",
            ".....wbw.....",
            "r....www....r",
            "rr..wwwww..rr",
            "rr.wwwwwww.rr",
            "wwwwwwwwwwwww",
            "www.wwwww.www",
            "rr...rrr...rr"
    };
    /**
     * Indexed as [type][frame][row]; drawField picks the type from each enemy and the frame from
     * the tick count. All rows of a frame must share one width, because sprite reads the width
     * from the first row only.
     */
    private static final String[][][] ENEMY = {
            // type 0, two animation frames
            {
                    {
                            ".....yyy.....",
                            "..b.yyyyy.b..",
                            ".bbyyyyyyybb.",
                            ".bbb.y.y.bbb.",
                            "..b.yyyyy.b..",
                            "....y...y...."
                    },
                    {
                            ".....yyy.....",
                            "....yyyyy....",
                            ".bbyyyyyyybb.",
                            "bbb..y.y..bbb",
                            "bb..yyyyy..bb",
                            "....y...y...."
                    }
            },
            // type 1, two animation frames
            {
                    {
                            "r...rrrrr...r",
                            "rr.rrrrrrr.rr",
                            "rrrrwrrrwrrrr",
                            "rrrrrrrrrrrrr",
                            ".rr.r.r.r.rr.",
                            "..r.......r.."
                    },
                    {
                            "..r.rrrrr.r..",
                            ".rr.rrrrrr.rr",
                            ".rrrwrrrwrrr.",
                            "rrrrrrrrrrrrr",
                            "rr..r.r.r..rr",
                            "r...........r"
                    }
            },
            // type 2, two animation frames
            {
                    {
                            "..g.ggggg.g..",
                            ".ggggggggggg.",
                            "gggwwgggwwggg",
                            "ggggggggggggg",
                            ".g.gg.g.gg.g.",
                            "g...........g"
                    },
                    {
                            "..g.ggggg.g..",
                            ".ggggggggggg.",
                            "gggwwgggwwggg",
                            "ggggggggggggg",
                            "g.gg..g..gg.g",
                            ".g.........g."
                    }
            }
    };
    /**
     * Each palette colour is read only through color(); any sprite letter other than b, g, r or y
     * falls back to PAL_W.
     */
    private static final int PAL_R = 0xFFD13A3A;
    private static final int PAL_B = 0xFF3FA0E8;
    private static final int PAL_Y = 0xFFF2B01E;
    private static final int PAL_G = 0xFF1FA463;
    private static final int PAL_W = 0xFFE8EEF7;

    // ---- match state ---------------------------------------------------------------------------
    private State state = State.MENU;
    /**
     * Null until the first seed arrives; it is kept after a match ends, so the OVER overlay and
     * the stat boxes can still read its score and wave.
     */
    private GalagaGame game;            // local simulation
    private long seed;
    /**
     * Cleared for each new match; only actions that game.apply accepted are added, in the order
     * they happened.
     */
    private final List<int[]> inputs = new ArrayList<>(); // {tick, action} log sent with the result
    /**
     * Last ClientSoloData.galagaSeq this screen has handled; it is taken in the constructor, so a
     * message stored before the screen opened is not acted on.
     */
    private int seq;
    /**
     * Ticks spent in WAIT; after 100 with no seed the screen drops back to MENU.
     */
    private int waitTicks;
    private int starScroll;             // starfield scroll offset
    /**
     * Latest info message; it starts empty, which buildContent treats as enabled and which the
     * menu stats read as zeros.
     */
    private CompoundTag info = new CompoundTag();
    private CompoundTag result;
    /**
     * Between sending action 2 and the result message, result is null and this is true; drawOver
     * shows the validating line meanwhile.
     */
    private boolean awaitingResult;
    /**
     * Partial tick captured in render, so drawField can extrapolate bullets and the ship between
     * game ticks.
     */
    private float partial;

    // Pure effects (particle bursts), decoupled from gameplay — mirrored from game.booms.
    private final List<int[]> fx = new ArrayList<>(); // {x, y, kind, age}
    /**
     * Fixed star layout in field units: x in 0..223, y in 0..255, speed 1..3.
     */
    private final int[][] stars = new int[48][3]; // {x, y, speed}

    /**
     * The star Random has a fixed seed, so the starfield is identical each time the screen opens.
     * Action 0 is sent once here, before any match is requested.
     */
    public GalagaScreen(Screen parent) {
        super(Component.translatable("game.type.galaga"), parent, 440, 290);
        seq = ClientSoloData.galagaSeq;
        Random r = new Random(7);
        for (int[] s : stars) {
            s[0] = r.nextInt(GalagaGame.W);
            s[1] = r.nextInt(GalagaGame.H);
            s[2] = 1 + r.nextInt(3);
        }
        PacketDistributor.sendToServer(SoloActionPayload.of("galaga", SoloActionPayload.INFO));
    }

    @Override
    protected boolean hasRules() {
        return true;
    }

    @Override
    protected String rulesGame() {
        return "galaga";
    }

    @Override
    protected void computeSize() {
        panelW = fitW(440);
        panelH = fitH(290);
    }

    /** Field scale: the 224x256 field is fitted to the panel height, clamped to 0.5..2. */
    private float scale() {
        // With panelH 290, (290 − 24 − 38) / 256 ≈ 0.89, so the field draws at about 199x228;
        // larger panels stop growing at 2x and tiny ones at 0.5x.
        return Math.max(0.5f,
                Math.min(2f, (panelH - HEADER_H - 38) / 256.0f));
    }

    @Override
    protected void buildContent() {
        // Runs on every rebuildWidgets call, so only the buttons for the current state exist; WAIT
        // falls to the default case and adds none.
        int cx = left + panelW / 2;
        switch (state) {
            case MENU -> {
                GameButton play = addRenderableWidget(new GameButton(cx - 60, top + 178, 120, 22,
                        Component.translatable("game.galaga.play"), GameButton.Style.PRIMARY,
                        this::requestStart));
                // Play stays usable until an info message arrives, and afterwards it follows that
                // message's enabled flag.
                play.active = info.isEmpty() || info.getBoolean("enabled");
            }
            case PLAY -> addRenderableWidget(new GameButton(left + panelW - 92, top + panelH - 24,
                    84, 16, Component.translatable("game.galaga.pause"), GameButton.Style.GHOST,
                    this::pause));
            case PAUSE -> {
                addRenderableWidget(new GameButton(cx - 60, top + panelH / 2 - 14, 120, 20,
                        Component.translatable("game.galaga.resume"), GameButton.Style.NORMAL,
                        this::resume));
                // End calls gameOver directly, so ending from PAUSE submits the match just as
                // dying does.
                addRenderableWidget(new GameButton(cx - 60, top + panelH / 2 + 12, 120, 20,
                        Component.translatable("game.galaga.end"), GameButton.Style.DANGER,
                        this::gameOver));
            }
            case OVER -> addRenderableWidget(new GameButton(cx - 60, top + panelH / 2 + 36, 120, 20,
                    Component.translatable("game.galaga.again"), GameButton.Style.PRIMARY,
                    this::requestStart));
            default -> {
            }
        }
    }

    /**
     * All state changes go through here so the button set always matches the new state.
     */
    private void setState(State s) {
        state = s;
        rebuildWidgets();
    }

    /**
     * Only asks for a seed; the match starts in tick() when a seed message arrives while the
     * screen is still in WAIT.
     */
    private void requestStart() {
        waitTicks = 0;
        PacketDistributor.sendToServer(SoloActionPayload.of("galaga", SoloActionPayload.START));
        setState(State.WAIT);
    }

    /**
     * Resets all per-match state; result and awaitingResult are cleared so the OVER overlay of a
     * previous match is not shown again.
     */
    private void startGame(long newSeed) {
        seed = newSeed;
        game = new GalagaGame(seed);
        inputs.clear();
        fx.clear();
        result = null;
        awaitingResult = false;
        setState(State.PLAY);
    }

    private void pause() {
        if (state == State.PLAY) setState(State.PAUSE);
    }

    private void resume() {
        if (state == State.PAUSE) setState(State.PLAY);
    }

    /** Ends the match and sends the seed, final tick and input log to the server. */
    private void gameOver() {
        // The state check makes this run at most once per match, since setState(OVER) below makes
        // later calls from act, tick or onClose return early.
        if (game == null || (state != State.PLAY && state != State.PAUSE)) return;
        CompoundTag t = new CompoundTag();
        t.putLong("seed", seed);
        t.putInt("end", game.tickCount);
        t.putByteArray("in", GalagaReplay.encode(inputs));
        PacketDistributor.sendToServer(
                new SoloActionPayload("galaga", SoloActionPayload.SUBMIT, t));
        // The OVER overlay shows the validating line until tick() stores a result message.
        awaitingResult = true;
        result = null;
        setState(State.OVER);
    }

    // ---- input → action log --------------------------------------------------------------------
    @Override
    public void onClose() {
        // Leaving mid-match ends it like a game over.
        if (state == State.PLAY || state == State.PAUSE) gameOver();
        super.onClose();
    }

    /**
     * The tick is read before apply, so each log entry carries the tick on which the action took
     * effect. Rejected actions are not logged. The match ends at once when the game is over or
     * when the log reaches 7996 entries.
     */
    private void act(int action) {
        if (game == null) return;
        int tick = game.tickCount;
        if (game.apply(action)) {
            inputs.add(new int[]{tick, action});
        }
        if (game.over || inputs.size() >= 7996) gameOver();
    }

    @Override
    public void tick() {
        super.tick();
        starScroll++;
        // A changed sequence number means ClientSoloData holds a message this screen has not
        // handled; its "t" field picks the branch.
        if (ClientSoloData.galagaSeq != seq) {
            seq = ClientSoloData.galagaSeq;
            CompoundTag t = ClientSoloData.galaga;
            switch (t.getString("t")) {
                case "info" -> {
                    info = t;
                    if (state == State.MENU) rebuildWidgets();
                }
                case "seed" -> {
                    // A seed that arrives after the wait timed out, or after a match has begun, is
                    // ignored.
                    if (state == State.WAIT) startGame(t.getLong("seed"));
                }
                case "result" -> {
                    result = t;
                    awaitingResult = false;
                    // Copying best into info keeps the menu and the best stat current without
                    // waiting for a new info message.
                    if (t.contains("best")) info.putLong("best", t.getLong("best"));
                }
            }
        }
        // Because of the prefix increment, the 101st tick in WAIT returns to MENU, about five
        // seconds at 20 client ticks per second.
        if (state == State.WAIT && ++waitTicks > 100) setState(State.MENU);
        if (state == State.PLAY && game != null) {
            game.tick();
            // Booms are moved into fx and then cleared, so each one becomes exactly one burst. The
            // fx ageing below runs in every state, so bursts still finish fading after a pause or
            // game over.
            for (int[] b : game.booms) {
                fx.add(new int[]{b[0], b[1], b[2], 0});
            }
            game.booms.clear();
            if (game.over) gameOver();
        }
        for (var it = fx.iterator(); it.hasNext(); ) {
            int[] e = it.next();
            // An effect is added at age 0 and removed on the tick its age would reach 11, so it is
            // drawn with ages 0 through 10.
            if (++e[3] > 10) it.remove();
        }
    }

    // Actions: 0/1 left down/up, 2/3 right down/up, 4/5 fire down/up.
    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // In PLAY every key is consumed and returns true, so Escape pauses here instead of
        // reaching super and closing the screen.
        if (state == State.PLAY && game != null) {
            switch (key) {
                case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> act(GalagaGame.LEFT_DOWN);
                case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> act(GalagaGame.RIGHT_DOWN);
                case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP ->
                        act(GalagaGame.FIRE_DOWN);
                case GLFW.GLFW_KEY_P, GLFW.GLFW_KEY_ESCAPE -> pause();
                default -> {
                }
            }
            return true;
        }
        // In PAUSE only Escape and P are handled, and they resume; every other key goes on to
        // super.
        if (state == State.PAUSE && (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_P)) {
            resume();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        // Releases are also logged in PAUSE, so a key let go while paused still reaches the game
        // and the log. Presses are not, because keyPressed uses PAUSE only for resuming.
        if ((state == State.PLAY || state == State.PAUSE) && game != null) {
            switch (key) {
                case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> act(GalagaGame.LEFT_UP);
                case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> act(GalagaGame.RIGHT_UP);
                case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP ->
                        act(GalagaGame.FIRE_UP);
                default -> {
                }
            }
        }
        // Unlike keyPressed, release events are always passed on to super as well.
        return super.keyReleased(key, scan, mods);
    }

    // ---- rendering -----------------------------------------------------------------------------
    private void sprite(GuiGraphics g, String[] rows, int cx, int cy) {
        // Draws one fill per run of equal letters instead of one per pixel; for example
        // "rr..wwwww..rr" becomes four fills. The origin is the centre minus half the size, so a
        // 13-wide row starts at cx − 6.
        int w = rows[0].length();
        int h = rows.length;
        int ox = cx - w / 2;
        int oy = cy - h / 2;
        for (int y = 0; y < h; y++) {
            String row = rows[y];
            for (int x = 0; x < w; ) {
                char c = row.charAt(x);
                if (c == '.') {
                    x++;
                    continue;
                }
                int x2 = x;
                while (x2 < w && row.charAt(x2) == c) x2++;
                g.fill(ox + x, oy + y, ox + x2, oy + y + 1, color(c));
                x = x2;
            }
        }
    }

    private static int color(char c) {
        return switch (c) {
            case 'b' -> PAL_B;
            case 'g' -> PAL_G;
            case 'r' -> PAL_R;
            case 'y' -> PAL_Y;
            default -> PAL_W;
        };
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Stored before super.render so the drawing done during it uses this frame's partial tick;
        // 0 unless the game ticks, so a paused or ended field stays still.
        partial = state == State.PLAY ? pt : 0;
        super.render(g, mx, my, pt);
    }

    private void stat(GuiGraphics g, int x, int y, int w, String key, String value, int valueColor) {
        UiTheme.frame(g, x, y, w, 30, 0xFF10243F, 0xFF2C5A8C);
        g.drawString(font, Component.translatable(key), x + 6, y + 5, 0xFF8EA0B8, false);
        g.drawString(font, value, x + 6, y + 17, valueColor, false);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        int cx = left + panelW / 2;

        // MENU and WAIT share the menu drawing and skip the field, which may not exist yet.
        if (state == State.MENU || state == State.WAIT) {
            drawMenu(g, cx);
            return;
        }
        if (game == null) return;

        // The cabinet: frame + scaled field, with the two stat columns beside it.
        float sc = scale();
        int fw = (int) (GalagaGame.W * sc);
        int fh = (int) (GalagaGame.H * sc);
        int fx0 = cx - fw / 2;
        // The field sits 30 px below the panel top. The scissor is set in screen coordinates
        // before the pose moves; then translate and scale let drawField work in 224x256 field
        // units.
        int fy0 = top + HEADER_H + 6;
        UiTheme.frame(g, fx0, fy0, fw, fh, 0xFF05080F, 0xFF2C5A8C);
        g.enableScissor(fx0, fy0, fx0 + fw, fy0 + fh);
        g.pose().pushPose();
        g.pose().translate(fx0, fy0, 0);
        g.pose().scale(sc, sc, 1f);
        drawField(g);
        g.pose().popPose();
        g.disableScissor();

        // Left column: score + best. Right column: wave + lives.
        int pw = 96;
        // The stat columns sit 8 px outside the field but are clamped to the panel edges, so on a
        // narrow panel they can overlap the field.
        int lx = Math.max(left + 8, fx0 - pw - 8);
        int rx = Math.min(left + panelW - pw - 8, fx0 + fw + 8);
        stat(g, lx, fy0, pw, "game.galaga.score", UiTheme.fmt(game.score), 0xFFF2B01E);
        // Takes the larger of the stored best and the live score, so a run that beats the best
        // already shows it during play.
        stat(g, lx, fy0 + 36, pw, "game.galaga.best", UiTheme.fmt(Math.max(info.getLong("best"), game.score)), 0xFFE8EEF7);
        stat(g, rx, fy0, pw, "game.galaga.wave", String.valueOf(game.wave), 0xFF3FA0E8);
        UiTheme.frame(g, rx, fy0 + 36, pw, 30, 0xFF10243F, 0xFF2C5A8C);
        g.drawString(font, Component.translatable("game.galaga.lives"), rx + 6, fy0 + 41, 0xFF8EA0B8, false);
        // One ship per life, drawn at 0.6 scale and spaced 16 px apart.
        for (int i = 0; i < game.lives; i++) {
            g.pose().pushPose();
            g.pose().translate(rx + 14 + i * 16, fy0 + 58, 0);
            g.pose().scale(0.6f, 0.6f, 1f);
            sprite(g, SHIP, 0, 0);
            g.pose().popPose();
        }

        if (state == State.PAUSE) {
            overlay(g, fx0, fy0, fw, fh, "game.galaga.paused", 0xFFF2B01E, 96);
        }
        if (state == State.OVER) {
            drawOver(g, fx0, fy0, fw, fh);
        }
    }

    private void drawField(GuiGraphics g) {
        // Starfield: scrolling dots, independent of gameplay.
        for (int[] s : stars) {
            // Evaluated left to right in integer maths: at starScroll 10, a speed-3 star moves 30
            // / 2 = 15 px down and a speed-1 star 5 px. The modulo wraps it back to the top.
            int y = (s[1] + starScroll * s[2] / 2) % GalagaGame.H;
            g.fill(s[0], y, s[0] + 1, y + 1,
                    s[2] == 3 ? 0xFFE8EEF7 : s[2] == 2 ? 0xFF8EA0B8 : 0xFF3A4A66);
        }
        // The frame flips every 8 ticks: ticks 0–7 use frame 0, ticks 8–15 use frame 1, and so on.
        int frame = (game.tickCount / 8) & 1;
        for (var e : game.enemies) {
            if (!e.alive) continue;
            sprite(g, ENEMY[e.type][frame], e.x, e.y);
        }
        // Bullets, extrapolated by the partial tick: player shots move up, enemy shots by their speed.
        for (int[] b : game.pBullets) {
            // Player shots are drawn 8 px per tick further up as the partial tick grows, as a 2x6
            // box centred on the bullet.
            g.fill(b[0] - 1, (int) (b[1] - 8 * partial) - 3, b[0] + 1,
                    (int) (b[1] - 8 * partial) + 3, 0xFFF2B01E);
        }
        for (int[] b : game.eBullets) {
            // Enemy shots are extrapolated by their own per-tick vertical speed, b[3].
            int by = (int) (b[1] + b[3] * partial);
            g.fill(b[0] - 1, by - 3, b[0] + 1, by + 3, 0xFFFF5A5A);
        }
        // Player: position is smoothed between ticks and blinks while invulnerable.
        boolean blink = game.invuln > 0 && (game.invuln / 3 & 1) == 0;
        if (!game.over && !blink) {
            // dx is −1, 0 or 1 from the held flags. At px 100, moving right with partial 0.5, the
            // ship draws at 102, clamped to 8..216.
            int dx = (game.right ? 1 : 0) - (game.left ? 1 : 0);
            int px = Math.max(8, Math.min(216,
                    game.px + (int) (dx * 4 * partial)));
            sprite(g, SHIP, px, GalagaGame.PY);
        }
        // Bursts: an 8-ray spark that grows and fades (mirrored game.booms).
        for (int[] e : fx) {
            // The radius grows 2 px and the alpha drops 24 per tick of age; at age 5 the eight
            // rays sit 12 px out with alpha 135.
            int r = 2 + e[3] * 2;
            int col = e[2] == 1 ? 0xFF3FA0E8 : 0xFFF2B01E;
            int a = Math.max(0, 255 - e[3] * 24);
            int c = (a << 24) | (col & 0xFFFFFF);
            for (int k = 0; k < 8; k++) {
                int ox = (int) (Math.cos(k * Math.PI / 4) * r);
                int oy = (int) (Math.sin(k * Math.PI / 4) * r);
                g.fill(e[0] + ox - 1, e[1] + oy - 1, e[0] + ox + 1, e[1] + oy + 1, c);
            }
        }
    }

    /**
     * Dims the whole field, then draws a 160-wide box centred on the panel. h sets its height: 96
     * for pause and 120 for game over, which leaves room for the result lines.
     */
    private void overlay(GuiGraphics g, int fx0, int fy0, int fw, int fh,
                         String titleKey, int color, int h) {
        g.fill(fx0, fy0, fx0 + fw, fy0 + fh, 0xAA000000);
        int cx = left + panelW / 2;
        UiTheme.frame(g, cx - 80, top + panelH / 2 - 40, 160, h, 0xFF0D1A2E, 0xFF3FA0E8);
        UiTheme.scaledCentered(g, font, Component.translatable(titleKey),
                cx, top + panelH / 2 - 34, 1.4f, color);
    }

    private void drawOver(GuiGraphics g, int fx0, int fy0, int fw, int fh) {
        overlay(g, fx0, fy0, fw, fh, "game.galaga.over", 0xFFD13A3A, 120);
        int cx = left + panelW / 2;
        int y0 = top + panelH / 2 - 18;
        UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.final",
                UiTheme.fmt(game.score), game.wave), cx, y0, 0.9f, 0xFFE8EEF7);
        // Until a result arrives, only the validating line shows. A result with ok false shows the
        // invalid line and nothing else.
        if (awaitingResult || result == null) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.validating"),
                    cx, y0 + 16, 0.9f, 0xFF8EA0B8);
            return;
        }
        if (!result.getBoolean("ok")) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.invalid"),
                    cx, y0 + 16, 0.9f, 0xFFD13A3A);
            return;
        }
        int y = y0 + 14;
        if (result.getBoolean("record")) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.record"),
                    cx, y, 1f, 0xFFF2B01E);
            y += 12;
        }
        // Lines stack downward from y0 + 14, and each appears only when its amount is non-zero;
        // when xp and tokens are both zero, the cap line takes their place.
        if (result.getInt("xp") > 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.result.xp",
                    UiTheme.fmt(result.getInt("xp"))), cx, y, 0.9f, 0xFF3FA0E8);
            y += 11;
        }
        if (result.getInt("tokens") > 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.tokens",
                    UiTheme.fmt(result.getInt("tokens"))), cx, y, 0.9f, 0xFF1FA463);
        }
        if (result.getInt("xp") == 0 && result.getInt("tokens") == 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.cap"),
                    cx, y, 0.8f, 0xFF8EA0B8);
        }
    }

    /**
     * Every value comes from info and reads as zero before any info arrives; the value column is
     * right-aligned to end at cx + 100.
     */
    private void drawMenu(GuiGraphics g, int cx) {
        UiTheme.scaledCentered(g, font, Component.translatable("game.type.galaga"),
                cx, top + 36, 2.6f, 0xFFF2B01E);
        UiTheme.scaledCentered(g, font, Component.translatable("game.type.galaga.desc"),
                cx, top + 62, 0.9f, 0xFF8EA0B8);
        UiTheme.frame(g, cx - 110, top + 82, 220, 78, 0xFF10243F, 0xFF2C5A8C);
        String[] keys = {"game.galaga.best", "game.galaga.games", "game.galaga.max_wave",
                "game.galaga.xp_today"};
        String[] vals = {UiTheme.fmt(info.getLong("best")),
                UiTheme.fmt(info.getLong("games")),
                String.valueOf(info.getLong("wave")),
                info.getInt("xpToday") + " / " + info.getInt("xpCap")};
        int[] cols = {0xFFF2B01E, 0xFFE8EEF7, 0xFFE8EEF7, 0xFF3FA0E8};
        for (int i = 0; i < 4; i++) {
            int y = top + 90 + i * 16;
            g.drawString(font, Component.translatable(keys[i]), cx - 100, y, 0xFF8EA0B8, false);
            g.drawString(font, vals[i], cx + 100 - font.width(vals[i]), y, cols[i], false);
        }
        // The notice needs the flag to be present and false, which matches buildContent keeping
        // Play enabled while info is still empty.
        if (info.contains("enabled") && !info.getBoolean("enabled")) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.status.disabled"),
                    cx, top + 166, 1f, 0xFFD13A3A);
        }
        if (state == State.WAIT) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.connecting"),
                    cx, top + 206, 1f, 0xFF8EA0B8);
        }
        UiTheme.scaledCentered(g, font, Component.translatable("game.galaga.keys"),
                cx, top + 222, 0.8f, 0xFF8EA0B8);
    }
}
