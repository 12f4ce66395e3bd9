/*
 * Runs one fixed-step shooter game. Callers send press and release edges through apply, which only
 * sets the held left, right and fire flags, and move the world forward one step at a time with
 * tick. Each tick moves the ship, fires and moves player bullets, moves enemies through their
 * entry, formation, dive and return states, moves enemy bullets, resolves hits and then handles
 * the gap between waves. rnd is drawn only when a diver is picked, so the order of these steps
 * must stay fixed for the same inputs to give the same game.
 */
package org.jalmeza.game.galaga;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Deterministic single-player shooter simulation: a swaying formation of
 * enemies, dive attacks with aimed shots, lives, wave speed-ups and a hard
 * tick cap.
 *
 * <p>All randomness comes from a {@link Random} seeded in the constructor,
 * so the same seed and the same input stream always produce the same game;
 * {@link GalagaReplay} relies on that to rebuild a match.
 *
 * <p>Coordinates use a 224x256 portrait screen. Clearing a wave starts the
 * next one after a short delay; reaching {@value #MAX_TICKS} ticks ends the
 * run.
 */
public final class GalagaGame {

    /**
     * Bounds for clamping the ship and divers, and for removing enemy bullets.
     */
    public static final int W = 224;
    public static final int H = 256;
    public static final int COLS = 10;
    /** the player's ship line */
    public static final int PY = 232;
    public static final int MAX_TICKS = 9600;

    /**
     * Press and release pairs for each held control. MAX_ACTION is the largest value that apply
     * recognises.
     */
    public static final int LEFT_DOWN = 0, LEFT_UP = 1, RIGHT_DOWN = 2, RIGHT_UP = 3;
    public static final int FIRE_DOWN = 4, FIRE_UP = 5;
    public static final int MAX_ACTION = FIRE_UP;

    /** Enemy states; formation is the only resting state. */
    public static final int FORM = 0, DIVE = 1, RETURN = 2, ENTER = 3;

    // sine sampled into a 256-entry table with StrictMath, scaled to +-16
    private static final int[] SIN = new int[256];
    static {
        for (int i = 0; i < 256; i++)
            SIN[i] = (int) Math.round(16 * StrictMath.sin(2 * Math.PI * i / 256.0));
    }

    public static final class Enemy {
        /** 0, 1 or 2 by row; worth 50, 80 or 100 points, doubled while diving */
        public int type, col, row, state, x, y;
        public boolean alive = true;
        /**
         * diveT counts ticks into a dive. startX, dir and amp set the swing's centre, direction
         * and width. shotAt is the dive tick of the next shot, and shots counts the shots fired in
         * this dive.
         */
        int diveT, startX, dir, amp, shotAt, shots;
    }

    public int tickCount;
    public int score;
    public int wave = 1;
    public int lives = 3;
    /**
     * Ticks left during which enemy bullets and rams are ignored.
     */
    public int invuln;
    public int waveTick;
    public int waveDelay;      // >0 = between waves
    public boolean over;
    /**
     * Ship centre x; it starts and respawns at 112.
     */
    public int px = 112;
    public boolean left, right, fire;

    public final List<Enemy> enemies = new ArrayList<>();
    /** {x, y} */
    public final List<int[]> pBullets = new ArrayList<>();
    /** {x, y, vx, vy} */
    public final List<int[]> eBullets = new ArrayList<>();
    /** {x, y, kind} explosions: kind 0 enemy, 1 player */
    public final List<int[]> booms = new ArrayList<>();

    private final Random rnd;
    /**
     * cooldown is the number of ticks before the next player shot, and diveCd the number before
     * the next dive pick. nextLife is the score that grants a life, and sway the shared formation
     * offset.
     */
    private int cooldown;
    private int diveCd, nextLife = 20000, sway;

    public GalagaGame(long seed) {
        rnd = new Random(seed);
        spawnWave();
    }

    /** Apply one input. Returns true if it changed the held input state. */
    public boolean apply(int action) {
        // Returns true only when the flag actually flips, so a repeated press reports no change.
        if (over) return false;
        boolean changed;
        switch (action) {
            case LEFT_DOWN:  changed = !left; left = true; break;
            case LEFT_UP:    changed = left; left = false; break;
            case RIGHT_DOWN: changed = !right; right = true; break;
            case RIGHT_UP:   changed = right; right = false; break;
            case FIRE_DOWN:  changed = !fire; fire = true; break;
            case FIRE_UP:    changed = fire; fire = false; break;
            default:         changed = false; break;
        }
        return changed;
    }

    // --- formation geometry -------------------------------------------------

    private int slotX(int col) { return 31 + col * 18 + sway; }
    private static int slotY(int row) { return 28 + row * 16; }

    // --- difficulty by wave --------------------------------------------------

    private int diveInterval() { return Math.max(14, 56 - wave * 6); }
    /**
     * Two divers at a time in wave 1, rising to five from wave 6.
     */
    private int maxDivers() { return Math.min(5, 2 + wave / 2); }
    /**
     * Divers fall 3 units a tick in waves 1-2, 4 in waves 3-5 and 5 from wave 6 on.
     */
    private int diveSpeed() { return 3 + Math.min(wave / 3, 2); }
    private int bulletSpeed() { return 4 + Math.min(wave / 2, 3); }
    /**
     * One shot per dive, two from wave 3 and three from wave 6.
     */
    private int maxShots() { return 1 + (wave >= 3 ? 1 : 0) + (wave >= 6 ? 1 : 0); }

    // --- simulation ----------------------------------------------------------

    private void spawnWave() {
        // Player bullets in flight survive into the new wave.
        enemies.clear();
        eBullets.clear();
        sway = SIN[tickCount & 255];
        int rows = wave >= 3 ? 5 : 4;
        int idx = 0;
        // Rows are built bottom-up, so idx, and with it the starting height, grows toward the top
        // row. With 4 rows the first enemy of row 3 starts at y=-16 and the last of row 0 at
        // -16-39*5=-211.
        for (int r = rows - 1; r >= 0; r--)
            for (int c = 0; c < COLS; c++) {
                Enemy e = new Enemy();
                e.col = c;
                e.row = r;
                // Row 0 gets type 2, rows 1 and 2 type 1, and rows 3 and 4 type 0.
                e.type = r == 0 ? 2 : r <= 2 ? 1 : 0;
                e.state = ENTER;
                e.x = slotX(c);
                e.y = -16 - idx * 5; // staggered entry from above the screen
                idx++;
                enemies.add(e);
            }
        waveTick = 0;
        // The first dive of a wave waits twice the usual interval, giving the entry time to
        // settle.
        diveCd = diveInterval() * 2;
    }

    public void tick() {
        if (over) return;

        sway = SIN[tickCount & 255];
        int dx = (right ? 1 : 0) - (left ? 1 : 0);
        // The ship moves 4 units a tick, held between 8 and 216; holding both directions cancels
        // out.
        px = clamp(px + dx * 4, 8, W - 8);

        // --- player fire ------------------------------------------------
        if (cooldown > 0) cooldown--;
        // At most two player bullets are in flight, and a new one comes no sooner than 6 ticks
        // after the last.
        if (fire && cooldown == 0 && pBullets.size() < 2) {
            pBullets.add(new int[] { px, PY - 8 });
            cooldown = 6;
        }
        // Loops run backwards so that removing an entry does not skip the next one.
        for (int i = pBullets.size() - 1; i >= 0; i--) {
            int[] b = pBullets.get(i);
            b[1] -= 8;
            if (b[1] < -6) pBullets.remove(i);
        }

        // --- enemies ------------------------------------------------
        updateEnemies();

        // --- enemy fire -------------------------------------------------
        for (int i = eBullets.size() - 1; i >= 0; i--) {
            int[] b = eBullets.get(i);
            b[0] += b[2];
            b[1] += b[3];
            if (b[1] > H + 6 || b[0] < -4 || b[0] > W + 4) eBullets.remove(i);
        }
        // Hits are checked after everything has moved this tick.
        collisions();
        if (invuln > 0) invuln--;

        // --- waves --------------------------------------------------------
        waveTick++;
        // Once the field is empty, waveDelay is set to 40. Forty ticks later wave is increased
        // before spawnWave runs, so row count and dive timing use the new wave number.
        if (waveDelay > 0) {
            if (--waveDelay == 0) {
                wave++;
                spawnWave();
            }
        } else if (aliveCount() == 0) {
            waveDelay = 40; // a short beat, then the next wave
        }

        // The counter rises last, so the run ends at the end of tick 9600.
        tickCount++;
        if (tickCount >= MAX_TICKS) over = true;
    }

    private int aliveCount() {
        int n = 0;
        for (Enemy e : enemies) if (e.alive) n++;
        return n;
    }

    private void updateEnemies() {
        boolean reforming = false; // an entering wave pauses new dives
        int divers = 0; // enemies currently diving
        for (Enemy e : enemies) {
            if (!e.alive) continue;
            switch (e.state) {
                case FORM:
                    e.x = slotX(e.col);
                    e.y = slotY(e.row);
                    break;
                case DIVE:
                    divers++;
                    e.diveT++;
                    e.y += diveSpeed();
                    // The sideways path is a sine of diveT*6 around startX, scaled by amp/16
                    // because SIN peaks at 16. An amp of 30 swings up to 30 units, and one full
                    // swing takes about 43 ticks.
                    e.x = clamp(e.startX + e.dir * SIN[(e.diveT * 6) & 255] * e.amp / 16, 8, W - 8);
                    // A diver fires once diveT reaches shotAt, up to maxShots times per dive, and
                    // only while it is more than 42 units above the ship line. Each shot moves the
                    // next one 22 ticks later.
                    if (e.shots < maxShots() && e.diveT >= e.shotAt && e.y < PY - 42) {
                        shoot(e);
                        e.shots++;
                        e.shotAt += 22;
                    }
                    // A diver that leaves the bottom reappears above the top at its column and
                    // descends as RETURN.
                    if (e.y > H + 12) {
                        e.state = RETURN;
                        e.y = -12;
                        e.x = slotX(e.col);
                    }
                    break;
                case RETURN: {
                    e.x = slotX(e.col);
                    e.y += 4;
                    int sy = slotY(e.row);
                    if (e.y >= sy) {
                        e.y = sy;
                        e.state = FORM;
                    }
                    break;
                }
                case ENTER: {
                    reforming = true;
                    e.x = slotX(e.col);
                    e.y += 4;
                    int sy = slotY(e.row);
                    if (e.y >= sy) {
                        e.y = sy;
                        e.state = FORM;
                    }
                    break;
                }
            }
        }
        // The countdown keeps running while dives are held back, and is reset to a full interval
        // after each attempt, even when the diver cap stops a pick.
        if (diveCd > 0) diveCd--;
        if (diveCd == 0 && !reforming && waveDelay == 0) {
            if (divers < maxDivers()) {
                List<Enemy> ready = new ArrayList<>();
                for (Enemy e : enemies)
                    if (e.alive && e.state == FORM) ready.add(e);
                if (!ready.isEmpty()) {
                    // A random resting enemy is picked; this and the draws below are the only uses
                    // of rnd.
                    Enemy e = ready.get(rnd.nextInt(ready.size()));
                    e.state = DIVE;
                    e.diveT = 0;
                    e.startX = e.x;
                    e.dir = e.startX < W / 2 ? 1 : -1; // swing toward the centre
                    if (rnd.nextInt(4) == 0) e.dir = -e.dir; // sometimes the other way
                    // amp ranges from 30 to 60, and the first shot comes 12 to 31 ticks into the
                    // dive.
                    e.amp = 30 + rnd.nextInt(31);
                    e.shotAt = 12 + rnd.nextInt(20);
                    e.shots = 0;
                }
            }
            diveCd = diveInterval();
        }
    }

    private void shoot(Enemy e) {
        int vx = 0;
        if (wave >= 2) { // from wave 2 bullets drift toward the player
            // Drift is one unit a tick toward the ship, and only when the ship is more than 10
            // units away sideways.
            vx = px > e.x + 10 ? 1 : px < e.x - 10 ? -1 : 0;
        }
        eBullets.add(new int[] { e.x, e.y + 6, vx, bulletSpeed() });
    }

    private void collisions() {
        // Each player bullet kills at most one enemy and is then removed.
        for (int i = pBullets.size() - 1; i >= 0; i--) {
            int[] b = pBullets.get(i);
            for (Enemy e : enemies) {
                if (!e.alive || !hit(e.x, e.y, 6, 5, b[0], b[1], 1, 3)) continue;
                kill(e, true);
                pBullets.remove(i);
                break;
            }
        }
        if (invuln > 0) return;
        boolean struck = false;
        // Every enemy bullet touching the ship is removed, but struck gathers all hits so that one
        // tick costs at most one life.
        for (int i = eBullets.size() - 1; i >= 0; i--) {
            int[] b = eBullets.get(i);
            if (hit(px, PY, 7, 6, b[0], b[1], 1, 3)) {
                eBullets.remove(i);
                struck = true;
            }
        }
        // only diving or returning enemies can ram the ship
        for (Enemy e : enemies)
            if (e.alive && e.state != FORM && e.state != ENTER
                    && hit(px, PY, 7, 6, e.x, e.y, 6, 5)) {
                // A ramming enemy dies and leaves an explosion, but scores nothing.
                kill(e, false);
                struck = true;
            }
        if (struck) loseLife();
    }

    private void kill(Enemy e, boolean byShot) {
        e.alive = false;
        if (booms.size() < 256) booms.add(new int[] { e.x, e.y, 0 });
        if (!byShot) return;
        // Points are 50, 80 or 100 by type, so a type 2 diver shot mid-dive gives 200.
        int base = e.type == 0 ? 50 : e.type == 1 ? 80 : 100;
        if (e.state == DIVE) base *= 2;
        score += base;
        // The loop handles a jump past more than one threshold. Lives stop at 5, but nextLife
        // still moves up by 30000 each time, so bonuses come at 20000, 50000, 80000 and so on.
        while (score >= nextLife) {
            if (lives < 5) lives++;
            nextLife += 30000;
        }
    }

    private void loseLife() {
        lives--;
        if (booms.size() < 256) booms.add(new int[] { px, PY, 1 });
        // Clearing enemy bullets and granting 60 ticks of immunity keeps a respawned ship from
        // being hit again at once.
        eBullets.clear();
        invuln = 60;
        px = 112;
        if (lives <= 0) {
            lives = 0;
            over = true;
        }
    }

    private static int clamp(int v, int lo, int hi) { return v < lo ? lo : Math.min(v, hi); }

    /**
     * Two boxes overlap when the gaps between their centres on each axis are within the summed
     * half-widths.
     */
    private static boolean hit(int ax, int ay, int ahx, int ahy, int bx, int by, int bhx, int bhy) {
        return Math.abs(ax - bx) <= ahx + bhx && Math.abs(ay - by) <= ahy + bhy;
    }
}
