/*
 * Holds one minesweeper game as two flat row-major flag arrays (mine, open), indexed as y * w + x.
 * Mines are placed lazily by the first reveal, so the first cell and its neighbours are never
 * mines. Each reveal flood-fills outward from cells with no adjacent mines and updates status to
 * WON or LOST. After each change, cells() turns the shared state (open, mine, status, exploded)
 * into one display code per cell.
 */
package org.jalmeza.game.minesweeper;

import java.util.ArrayDeque;

import net.minecraft.util.RandomSource;

public final class MinesweeperBoard {

    /**
     * Each row is width, height and mine count; the constructor clamps the level into a valid row
     * index.
     */
    public static final int[][] LEVELS = {{9, 9, 10}, {14, 14, 32}, {20, 14, 50}};

    public static final int PLAYING = 0, WON = 1, LOST = 2;

    public final int level, w, h, mines;
    private final boolean[] mine, open;
    private boolean placed;
    /**
     * The exploded value -1 means no mine was hit, so cells() codes no cell as 10 until a loss.
     */
    private int opened, exploded = -1;

    public int status = PLAYING;
    /**
     * Stays 0 until the first reveal sets it, which is what started() tests.
     */
    public long startMs;
    public int seconds;

    public MinesweeperBoard(int level) {
        this.level = Math.max(0, Math.min(LEVELS.length - 1, level));
        int[] l = LEVELS[this.level];
        this.w = l[0];
        this.h = l[1];
        this.mines = l[2];
        this.mine = new boolean[w * h];
        this.open = new boolean[w * h];
    }

    public boolean started() {
        return startMs > 0;
    }

    /**
     * Collects every cell outside the 3x3 block around the safe cell, then runs a partial
     * Fisher-Yates shuffle to pick distinct mine cells. For example, a first click in the middle
     * of a 9x9 board leaves 72 candidates for 10 mines, and a corner click leaves 77.
     */
    private void place(int safe, RandomSource rnd) {
        int sx = safe % w, sy = safe / w;
        int[] pool = new int[w * h];
        int n = 0;
        for (int i = 0; i < w * h; i++)
            if (Math.abs(i % w - sx) > 1 || Math.abs(i / w - sy) > 1) pool[n++] = i;
        int count = Math.min(mines, n);
        for (int k = 0; k < count; k++) {
            // The value j falls in [k, n-1], so each swap brings a not-yet-chosen cell into slot k
            // and no cell is mined twice.
            int j = k + rnd.nextInt(n - k);
            int t = pool[k];
            pool[k] = pool[j];
            pool[j] = t;
            mine[pool[k]] = true;
        }
        placed = true;
    }

    private int around(int i) {
        int x = i % w, y = i / w, c = 0;
        for (int dy = -1; dy <= 1; dy++)
            for (int dx = -1; dx <= 1; dx++) {
                int nx = x + dx, ny = y + dy;
                if ((dx != 0 || dy != 0) && nx >= 0 && ny >= 0 && nx < w && ny < h && mine[ny * w + nx]) c++;
            }
        return c;
    }

    /**
     * Returns false when nothing changed: the game is over, the index is out of range or the cell
     * is already open.
     */
    public boolean reveal(int idx, RandomSource rnd, long nowMs) {
        if (status != PLAYING || idx < 0 || idx >= w * h || open[idx]) return false;
        // No neighbour of the first cell holds a mine, so its count is 0 and the flood fill below
        // always expands from it.
        if (!placed) {
            place(idx, rnd);
            startMs = nowMs;
        }
        if (mine[idx]) {
            exploded = idx;
            status = LOST;
            finish(nowMs);
            return true;
        }
        // Cells are marked open when pushed, so each is pushed at most once; numbered cells are
        // opened but do not expand further.
        ArrayDeque<Integer> stack = new ArrayDeque<>();
        stack.push(idx);
        open[idx] = true;
        opened++;
        while (!stack.isEmpty()) {
            int i = stack.pop();
            if (around(i) != 0) continue;
            int x = i % w, y = i / w;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int nx = x + dx, ny = y + dy;
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                    int ni = ny * w + nx;
                    if (open[ni] || mine[ni]) continue;
                    open[ni] = true;
                    opened++;
                    stack.push(ni);
                }
        }
        // The opened count covers only non-mine cells, so equality means every safe cell is open.
        if (opened == w * h - mines) {
            status = WON;
            finish(nowMs);
        }
        return true;
    }

    private void finish(long nowMs) {
        // Whole elapsed seconds, never less than 1.
        this.seconds = (int) Math.max(1, (nowMs - startMs) / 1000);
    }

    /**
     * Open cells give their neighbour count (0 to 8). Once the game is over, hidden mines give 9
     * and the mine that was hit gives 10. Every other cell gives -1.
     */
    public byte[] cells() {
        byte[] out = new byte[w * h];
        for (int i = 0; i < out.length; i++) {
            if (open[i]) out[i] = (byte) around(i);
            else if (status != PLAYING && mine[i]) out[i] = (byte) (i == exploded ? 10 : 9);
            else out[i] = -1;
        }
        return out;
    }
}
