/*
 * Simulates Tetris on a 10x20 board from a seed alone, so the same seed and input stream give the
 * same state. The constructor fills a queue of shuffled 7-piece bags and spawns the first piece.
 * apply() performs one player action and tick() advances gravity and the lock timer; both lead to
 * lock(), which writes the piece, clears rows, updates score, lines and level, and spawns from the
 * queue. Callers interleave apply() and tick() in tick order and read the public fields for
 * drawing and scoring.
 */
package org.jalmeza.game.tetris;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

// Deterministic, self-contained Tetris machine: one player input stream plus the bag seed
// drives everything, so a replay of inputs against a seed reproduces the run exactly.
// Conventions: 7-bag randomizer, lock delay with capped move-reset, simple wall kicks,
// hold, (0.8 - 0.007*level)^level row speed.
public final class TetrisGame {
    public static final int W = 10;
    public static final int H = 20;
    public static final int LOCK_TICKS = 10; // 0.5s lock delay at the floor, max-resettable
    /**
     * Each piece may reset its lock timer at most 15 times.
     */
    public static final int MAX_RESETS = 15;

    /**
     * The action codes 0 to 6 are the byte values stored in replays; apply() ignores any other
     * value.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int CW = 2;
    public static final int CCW = 3;
    public static final int SOFT = 4;
    public static final int HARD = 5;
    public static final int HOLD = 6;

    /**
     * Side of each piece's bounding square, used to rotate it and to centre it at spawn.
     */
    private static final int[] SIZE = {4, 2, 3, 3, 3, 3, 3}; // I O T S Z J L
    // Rotation-0 coordinates as flat (x,y) pairs, rows top to bottom.
    private static final int[][] BASE = {
            {0, 1, 1, 1, 2, 1, 3, 1},       // I
            {0, 0, 1, 0, 0, 1, 1, 1},       // O
            {1, 0, 0, 1, 1, 1, 2, 1},       // T
            {1, 0, 2, 0, 0, 1, 1, 1},       // S
            {0, 0, 1, 0, 1, 1, 2, 1},       // Z
            {0, 0, 0, 1, 1, 1, 2, 1},       // J
            {2, 0, 0, 1, 1, 1, 2, 1}        // L
    };
    /**
     * Indexed [type][rotation]; each entry holds four (x, y) pairs.
     */
    public static final int[][][] CELLS = new int[7][4][];

    static {
        // Rotates clockwise inside the n-by-n box: T's cell (1,0) with n = 3 becomes (2 - 0, 1) =
        // (2,1).
        for (int t = 0; t < 7; t++) {
            int n = SIZE[t];
            int[] cur = BASE[t].clone();
            for (int r = 0; r < 4; r++) {
                CELLS[t][r] = cur.clone();
                int[] next = new int[8];
                for (int i = 0; i < 4; i++) {
                    next[2 * i] = (n - 1) - cur[2 * i + 1]; // CW: x' = (n-1)-y, y' = x
                    next[2 * i + 1] = cur[2 * i];
                }
                cur = next;
            }
        }
    }

    /**
     * Offsets are tried in order and the first that fits wins; negative y moves the piece up.
     */
    private static final int[][] KICKS = {
            {0, 0}, {-1, 0}, {1, 0}, {0, -1}, {-2, 0}, {2, 0}, {-1, -1}, {1, -1}
    };
    /**
     * Indexed by rows cleared in one lock (0 to 4) and multiplied by level + 1.
     */
    private static final int[] LINE_POINTS = {0, 40, 100, 300, 1200};

    /**
     * Row-major layout; cell (x, y) is at y * W + x, with y = 0 at the top.
     */
    public final int[] board = new int[W * H]; // 0 empty, else type + 1
    public int type;
    public int rot;
    public int px;
    public int py;
    /**
     * -1 means nothing is held.
     */
    public int holdType = -1;
    public int score;
    public int lines;
    public int level;
    public int tickCount;
    public boolean over;
    public boolean canHold = true;

    private final Random rnd;
    private final Deque<Integer> queue = new ArrayDeque<>();
    /**
     * Counts ticks since the piece last fell by gravity.
     */
    private int grav;
    private int lockTimer;
    private int resets;

    public TetrisGame(long seed) {
        this.rnd = new Random(seed);
        fill();
        spawn(queue.pollFirst());
    }

    private void fill() {
        // Whole bags are added whenever fewer than 7 remain, so each 7-piece bag comes out as one
        // permutation.
        while (queue.size() < 7) {
            List<Integer> bag = new ArrayList<>();
            for (int i = 0; i < 7; i++) bag.add(i);
            Collections.shuffle(bag, rnd);
            queue.addAll(bag);
        }
    }

    public int nextType(int i) {
        int k = 0;
        for (int t : queue) if (k++ == i) return t;
        return 0;
    }

    private void spawn(int t) {
        type = t;
        rot = 0;
        px = (W - SIZE[t]) / 2;
        py = 0;
        grav = 0;
        lockTimer = 0;
        resets = 0;
        // A blocked spawn ends the game but leaves the piece in place.
        if (!fits(rot, px, py)) over = true;
    }

    private void spawnNext() {
        int t = queue.pollFirst();
        fill();
        spawn(t);
    }

    /**
     * Cells above the top (cy < 0) are allowed; the sides and the floor are not.
     */
    public boolean fits(int r, int x, int y) {
        int[] c = CELLS[type][r];
        for (int i = 0; i < 4; i++) {
            int cx = x + c[2 * i];
            int cy = y + c[2 * i + 1];
            if (cx < 0 || cx >= W || cy >= H) return false;
            if (cy >= 0 && board[cy * W + cx] != 0) return false;
        }
        return true;
    }

    public int[] cells() {
        return CELLS[type][rot];
    }

    public int ghostY() {
        int y = py;
        while (fits(rot, px, y + 1)) y++;
        return y;
    }

    /**
     * Level 0 gives 0.8^0 × 20 = 20 ticks per row; level 5 gives 0.765^5 × 20 ≈ 5.24, rounded to
     * 5; never fewer than 1.
     */
    private int ticksPerRow() {
        double s = Math.pow(0.8 - 0.007 * level, level);
        return Math.max(1, (int) Math.round(20 * s));
    }

    /**
     * Resets the lock timer only while the piece is resting on something, at most MAX_RESETS
     * times.
     */
    private void touched() {
        if (!fits(rot, px, py + 1) && resets < MAX_RESETS) {
            lockTimer = 0;
            resets++;
        }
    }

    /**
     * Returns whether the action changed anything; a hard drop always counts.
     */
    public boolean apply(int action) {
        if (over) return false;
        return switch (action) {
            case LEFT -> move(-1);
            case RIGHT -> move(1);
            case CW -> rotate(1);
            case CCW -> rotate(-1);
            case SOFT -> soft();
            case HARD -> {
                hard();
                yield true;
            }
            case HOLD -> hold();
            default -> false;
        };
    }

    private boolean move(int dx) {
        if (!fits(rot, px + dx, py)) return false;
        px += dx;
        touched();
        return true;
    }

    private boolean rotate(int dir) {
        // Adding 4 keeps the index non-negative when rotating counter-clockwise from 0.
        int nr = (rot + dir + 4) % 4;
        for (int[] k : KICKS) {
            if (fits(nr, px + k[0], py + k[1])) {
                rot = nr;
                px += k[0];
                py += k[1];
                touched();
                return true;
            }
        }
        return false;
    }

    /**
     * Scores 1 per row and restarts the gravity count, so the next gravity drop waits a full
     * interval.
     */
    private boolean soft() {
        if (!fits(rot, px, py + 1)) return false;
        py++;
        score++;
        grav = 0;
        return true;
    }

    private void hard() {
        int rows = 0;
        while (fits(rot, px, py + 1)) {
            py++;
            rows++;
        }
        // Scores 2 per row fallen, then locks at once with no lock delay.
        score += 2 * rows;
        lock();
    }

    /**
     * Allowed once per piece until lock() sets canHold again; the first hold takes the next queued
     * piece, later holds swap.
     */
    private boolean hold() {
        if (!canHold) return false;
        int cur = type;
        if (holdType < 0) {
            holdType = cur;
            spawnNext();
        } else {
            int t = holdType;
            holdType = cur;
            spawn(t);
        }
        canHold = false;
        return true;
    }

    private void lock() {
        int[] c = cells();
        boolean above = false;
        for (int i = 0; i < 4; i++) {
            int x = px + c[2 * i];
            int y = py + c[2 * i + 1];
            // Cells above the board are not written; after rows are cleared, they end the game.
            if (y < 0) above = true;
            else board[y * W + x] = type + 1;
        }
        clearLines();
        canHold = true;
        if (above) {
            over = true;
        } else {
            spawnNext();
        }
    }

    private void clearLines() {
        int cleared = 0;
        // Scans from bottom to top; after a full row is removed, everything above shifts down one
        // row and the top row is zeroed.
        for (int y = H - 1; y >= 0; y--) {
            boolean full = true;
            for (int x = 0; x < W; x++) {
                if (board[y * W + x] == 0) {
                    full = false;
                    break;
                }
            }
            if (full) {
                cleared++;
                for (int yy = y; yy > 0; yy--) {
                    System.arraycopy(board, (yy - 1) * W, board, yy * W, W);
                }
                for (int x = 0; x < W; x++) board[x] = 0;
                y++; // recheck the row that fell into this slot
            }
        }
        if (cleared > 0) {
            // Example: 4 rows at level 2 score 1200 × 3 = 3600; the level then becomes total lines
            // / 10.
            score += LINE_POINTS[cleared] * (level + 1);
            lines += cleared;
            level = lines / 10;
        }
    }

    // One 20 Hz game tick of gravity + lock delay.
    public void tick() {
        if (over) return;
        tickCount++;
        // While the piece rests, gravity is skipped and the piece locks after 10 consecutive
        // resting ticks.
        if (!fits(rot, px, py + 1)) {
            if (++lockTimer >= LOCK_TICKS) lock();
            return;
        }
        // A piece that can fall again starts its lock delay from zero.
        lockTimer = 0;
        if (++grav >= ticksPerRow()) {
            grav = 0;
            py++;
        }
    }
}
