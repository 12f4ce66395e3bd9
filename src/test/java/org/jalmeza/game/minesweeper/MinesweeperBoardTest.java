/*
 * Checks the Minesweeper board: the first reveal places mines from a seeded random source and is
 * never a mine, open cells show their neighbour counts and zeros flood outward, a mine loses,
 * clearing every safe cell wins, and the timer follows the times passed to reveal. The mines
 * helper recovers a layout by losing a twin board and reading the cells it then shows, and around
 * recounts neighbours from that layout, so the real board can be checked against an independent
 * count.
 */
package org.jalmeza.game.minesweeper;

import static org.jalmeza.game.minesweeper.MinesweeperBoard.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

class MinesweeperBoardTest {
    /** The mine layout a seed and first click give, read from a twin board after it is lost. */
    static boolean[] mines(int level, long seed, int first) {
        // The first reveal places the mines, so the random source is only passed there; later
        // reveals get null.
        MinesweeperBoard b = new MinesweeperBoard(level);
        b.reveal(first, RandomSource.create(seed), 1);
        // Opens cells in index order until the status leaves PLAYING; after a loss, mine cells
        // read 9, or 10 for the one hit, which the next loop turns into a mask.
        for (int i = 0; b.status == PLAYING; i++) {
            b.reveal(i, null, 2);
        }
        byte[] c = b.cells();
        boolean[] m = new boolean[c.length];
        for (int i = 0; i < c.length; i++) {
            m[i] = c[i] >= 9;
        }
        return m;
    }

    /**
     * Counts mines among the up to eight neighbours of cell i. x and y are checked separately so a
     * cell at a row's right edge does not count the first cell of the next row: for x = w - 1 and
     * dx = 1, x equals w and is skipped.
     */
    static int around(MinesweeperBoard b, boolean[] m, int i) {
        int n = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int x = i % b.w + dx, y = i / b.w + dy;
                if ((dx != 0 || dy != 0) && x >= 0 && y >= 0 && x < b.w && y < b.h && m[y * b.w + x]) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void firstRevealIsSafeAndFloodsEmptyCells() {
        for (int level = 0; level < 3; level++) {
            for (long seed = 0; seed < 10; seed++) {
                MinesweeperBoard b = new MinesweeperBoard(level);
                // Spreads the first click over the board: seed 3 gives 111 modulo the cell count.
                int first = (int) (seed * 37 % (b.w * b.h));
                boolean[] m = mines(level, seed, first);
                int count = 0;
                for (boolean x : m) {
                    count += x ? 1 : 0;
                }
                assertEquals(b.mines, count);
                // The twin board with the same seed and first cell must get the same layout, so
                // the mine mask applies to it.
                assertTrue(b.reveal(first, RandomSource.create(seed), 1000));
                assertEquals(PLAYING, b.status);
                byte[] c = b.cells();
                // The first cell is open and has no mine next to it, so it floods.
                assertEquals(0, c[first]);
                for (int i = 0; i < c.length; i++) {
                    if (c[i] >= 0) { // an open cell shows its count; a 0 opens all its neighbours
                        assertEquals(around(b, m, i), c[i]);
                        for (int j = 0; j < c.length; j++) {
                            boolean near = Math.abs(j % b.w - i % b.w) <= 1 && Math.abs(j / b.w - i / b.w) <= 1;
                            assertFalse(c[i] == 0 && near && c[j] < 0);
                        }
                    }
                }
                // Revealing an already open cell changes nothing and returns false.
                assertFalse(b.reveal(first, null, 1000));
            }
        }
    }

    @Test
    void mineLosesAndClearingWins() {
        boolean[] m = mines(0, 42, 40);
        MinesweeperBoard b = new MinesweeperBoard(0);
        b.reveal(40, RandomSource.create(42), 1000);
        int mine = 0;
        while (!m[mine]) {
            mine++;
        }
        // The clock starts at 1000 with the first reveal, so at 1500 the board reads 1 second.
        assertTrue(b.reveal(mine, null, 1500));
        assertEquals(LOST, b.status);
        assertEquals(1, b.seconds);
        byte[] c = b.cells();
        assertEquals(10, c[mine]);
        for (int i = 0; i < m.length; i++) {
            // Every other mine is shown as 9 and the one that was hit as 10.
            assertTrue(!m[i] || i == mine || c[i] == 9);
        }
        // Once lost, the board refuses any further reveal.
        assertFalse(b.reveal(0, null, 2000));

        b = new MinesweeperBoard(0);
        b.reveal(40, RandomSource.create(42), 1000);
        // Opening every cell the mask marks safe wins; at 8000 the timer reads 7 seconds from the
        // 1000 start.
        for (int i = 0; i < m.length; i++) {
            if (!m[i]) {
                b.reveal(i, null, 8000);
            }
        }
        assertEquals(WON, b.status);
        assertEquals(7, b.seconds);
        // After the win, indices -1 and 81 are both refused.
        assertFalse(b.reveal(-1, null, 9000) || b.reveal(81, null, 9000));
    }
}
