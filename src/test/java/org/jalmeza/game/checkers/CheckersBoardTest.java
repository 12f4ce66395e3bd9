/*
 * Tests the star-shaped checkers board and its bot. The tests build boards either in their
 * starting layout or emptied by hand, then place pieces by coordinate. They check starting corners
 * and goals, single steps, jump chains, refused moves, the win rule, and whether a bot move is
 * legal and makes progress at each level.
 */
package org.jalmeza.game.checkers;

import static org.jalmeza.game.checkers.CheckersBoard.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class CheckersBoardTest {
    /**
     * Scans every one of the N cells for a matching X and Y, and throws on a coordinate the board
     * does not hold, so a mistyped position fails loudly.
     */
    static int cell(int x, int y) {
        for (int c = 0; c < N; c++) {
            if (X[c] == x && Y[c] == y) {
                return c;
            }
        }
        throw new IllegalArgumentException(x + "," + y);
    }

    /**
     * A two-seat board with every owner set to -1, the value that marks an empty cell, so a test
     * can place only the pieces it needs.
     */
    static CheckersBoard empty() {
        CheckersBoard b = new CheckersBoard(2);
        Arrays.fill(b.owner, -1);
        return b;
    }

    @Test
    void seatsStartInTheirCornersFacingTheOpposite() {
        for (int seats : new int[]{2, 3, 4, 6}) {
            CheckersBoard b = new CheckersBoard(seats);
            Set<Integer> homes = new HashSet<>();
            for (int s = 0; s < seats; s++) {
                final int seat = s;
                // Each seat starts with exactly ten pieces, all on the cells of its own corner.
                assertEquals(10, Arrays.stream(b.owner).filter(o -> o == seat).count());
                for (int c : CORNER_CELLS[b.corner[s]]) {
                    assertEquals(s, b.owner[c]);
                }
                // The goal is the opposite corner of the six: a seat homed in corner 1 aims at (1
                // + 3) % 6 = 4.
                assertEquals((b.corner[s] + 3) % 6, b.goalCorner(s));
                // Set.add returns false on a repeat, so no two seats may share a home corner.
                assertTrue(homes.add(b.corner[s]));
                assertFalse(b.hasWon(s));
            }
            if (seats == 3) { // three players aim at the three empty corners
                for (int s = 0; s < 3; s++) {
                    assertFalse(homes.contains(b.goalCorner(s)));
                }
            }
        }
    }

    @Test
    void stepsJumpsAndChains() {
        CheckersBoard b = empty();
        int c = cell(0, 8);
        b.owner[c] = 0;
        assertEquals(6, b.reachable(c).size()); // six neighbours in the open middle
        b.owner[cell(2, 8)] = 1;
        b.owner[cell(6, 8)] = 1;
        List<Integer> r = b.reachable(c);
        assertFalse(r.contains(cell(2, 8)));
        assertTrue(r.contains(cell(4, 8)));
        assertTrue(r.contains(cell(8, 8))); // second hop of the chain
        // There are six neighbours, minus the blocked (2,8), which leaves five steps. Add the jump
        // over (2,8) that lands on (4,8), and the chained jump from there over (6,8) to (8,8), for
        // seven in all.
        assertEquals(7, r.size());
        // a cell on the star's tip has only the neighbours the board holds
        CheckersBoard start = new CheckersBoard(2);
        int tip = cell(0, 16);
        assertTrue(start.reachable(tip).isEmpty());
        assertFalse(start.move(0, tip, cell(0, 8)));
        // Seat 1 is refused this step.
        assertFalse(start.move(1, cell(0, 12), cell(1, 11)));
        // An index off the board is refused with false rather than thrown.
        assertFalse(start.move(0, -1, 5));
        // A legal step empties the source cell and gives the target to the mover.
        assertTrue(start.move(0, cell(-3, 13), cell(-4, 12)));
        assertEquals(-1, start.owner[cell(-3, 13)]);
        assertEquals(0, start.owner[cell(-4, 12)]);
    }

    @Test
    void winNeedsAFullGoalWithOwnPiece() {
        CheckersBoard b = empty();
        int[] goal = CORNER_CELLS[b.goalCorner(0)];
        for (int c : goal) {
            b.owner[c] = 1;
        }
        assertFalse(b.hasWon(0)); // filled only by the rival's pieces
        // A single piece of the seat's own in an otherwise full goal is enough.
        b.owner[goal[0]] = 0;
        assertTrue(b.hasWon(0));
        // Emptying any one of the ten goal cells takes the win away, so every cell must be
        // occupied.
        b.owner[goal[9]] = -1;
        assertFalse(b.hasWon(0));
    }

    @Test
    void aiPicksALegalMoveAndAdvancesAboveLevelOne() {
        for (int level = 0; level <= 3; level++) {
            CheckersBoard b = new CheckersBoard(2);
            int[] m = CheckersAI.pick(b, 0, level);
            assertTrue(b.reachable(m[0]).contains(m[1]));
            assertEquals(0, b.owner[m[0]]);
            // Levels 0 and 1 only need to be legal; from level 2 up, the chosen move must strictly
            // reduce the seat's distance to its goal.
            assertTrue(level < 2 || b.goalDistance(0, m[1]) < b.goalDistance(0, m[0]));
        }
    }
}
