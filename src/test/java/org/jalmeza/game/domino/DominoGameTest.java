/*
 * Tests the domino round: the opening, play on either end, drawing, passing, a blocked finish and
 * winning by emptying a hand. game() takes a seeded deal and rewrites it into a fixed position:
 * chain 2-4, seat 0 to move, and chosen hands. Tiles are named by their lower pip first.
 */
package org.jalmeza.game.domino;

import static org.jalmeza.game.domino.DominoGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class DominoGameTest {
    static int tile(int lo, int hi) {
        // Linear search over all TILES by low and high pip. The lower pip goes first, and a pair
        // with no tile throws.
        for (int t = 0; t < TILES; t++) {
            if (lo(t) == lo && hi(t) == hi) {
                return t;
            }
        }
        throw new IllegalArgumentException();
    }

    /** Chain 2-4, seat 0 to move; hands[s] given as {lo, hi, lo, hi, ...}; boneyard left as dealt unless emptied. */
    static DominoGame game(boolean boneyard, int[]... hands) {
        DominoGame g = new DominoGame(hands.length, new Random(5));
        g.chain.clear();
        // A chain entry is {tile, left pip, right pip}.
        g.chain.add(new int[]{tile(2, 4), 2, 4});
        g.turn = 0;
        for (int s = 0; s < hands.length; s++) {
            List<Integer> h = g.hands.get(s);
            h.clear();
            for (int i = 0; i < hands[s].length; i += 2) {
                h.add(tile(hands[s][i], hands[s][i + 1]));
            }
        }
        if (!boneyard) {
            g.boneyard.clear();
        }
        return g;
    }

    @Test
    void openingIsTheHighestDoubleAndTheNextSeatLeads() {
        for (long seed = 0; seed < 10; seed++) {
            DominoGame g = new DominoGame(4, new Random(seed));
            assertEquals(tile(6, 6), g.lastTile);
            assertArrayEquals(new int[]{tile(6, 6), 6, 6}, g.chain.get(0));
            // The seat before the leader placed the opening tile, so it holds 6. All 28 tiles are
            // dealt to four seats, which leaves no boneyard.
            assertEquals(6, g.hands.get((g.turn + 3) % 4).size());
            assertTrue(g.boneyard.isEmpty());
        }
        for (long seed = 0; seed < 20; seed++) { // two seats: no dealt tile outranks the opening
            DominoGame g = new DominoGame(2, new Random(seed));
            int open = g.lastTile;
            // With two seats, 14 tiles stay in the boneyard.
            assertEquals(14, g.boneyard.size());
            for (List<Integer> h : g.hands) {
                for (int t : h) {
                    // No double in hand outranks an opening double, and if the opening is not a
                    // double, no double was dealt at all.
                    assertFalse(isDouble(t) && (!isDouble(open) || lo(t) > lo(open)));
                    // A non-double opening also carries the most pips of any dealt tile.
                    assertFalse(!isDouble(open) && pips(t) > pips(open));
                }
            }
        }
    }

    @Test
    void playMatchesEitherEnd() {
        DominoGame g = game(true, new int[]{4, 5, 1, 2, 3, 3, 0, 0}, new int[]{5, 6, 0, 1});
        assertFalse(g.play(1, tile(5, 6), RIGHT)); // not its turn
        assertFalse(g.play(0, tile(3, 3), RIGHT)); // no matching pip
        // The left end is 2, which 4-5 does not match.
        assertFalse(g.play(0, tile(4, 5), LEFT));
        // 2 is neither LEFT nor RIGHT.
        assertFalse(g.play(0, tile(4, 5), 2));
        assertFalse(g.play(0, tile(5, 6), RIGHT)); // not in hand
        assertEquals(1, g.chain.size());
        assertTrue(g.play(0, tile(4, 5), RIGHT));
        // The tile is laid as 4,5 so its 4 meets the right end, leaving 5 exposed.
        assertArrayEquals(new int[]{tile(4, 5), 4, 5}, g.chain.get(1));
        assertEquals(5, g.endRight());
        assertEquals(1, g.turn);
        // The left end is still 2, which 0-1 does not match.
        assertFalse(g.play(1, tile(0, 1), LEFT));
        assertTrue(g.play(1, tile(5, 6), RIGHT));
        assertEquals(6, g.endRight());
        assertTrue(g.play(0, tile(1, 2), LEFT));
        // The tile is laid as 1,2 so its 2 meets the left end, leaving 1 exposed.
        assertArrayEquals(new int[]{tile(1, 2), 1, 2}, g.chain.get(0));
        assertEquals(1, g.endLeft());
        assertEquals(tile(1, 2), g.lastTile);
    }

    @Test
    void drawOnlyWhenStuck() {
        // Seat 0's 4-5 fits the right end 4.
        DominoGame g = game(true, new int[]{4, 5, 0, 0}, new int[]{6, 6});
        int yard = g.boneyard.size();
        assertFalse(g.draw(0)); // a tile fits
        assertFalse(g.pass(0));
        g.hands.get(0).remove(Integer.valueOf(tile(4, 5)));
        assertFalse(g.pass(0)); // the boneyard is not empty
        assertTrue(g.draw(0));
        assertEquals(yard - 1, g.boneyard.size());
        // Drawing does not pass the turn.
        assertEquals(0, g.turn);
        // The draw records that seat 0 lacked both open pips, 2 and 4, and nothing about 0.
        assertTrue(g.missing[0][2] && g.missing[0][4] && !g.missing[0][0]);
        g.boneyard.clear();
        // With an empty boneyard, drawing is refused.
        assertFalse(g.draw(g.turn));
    }

    @Test
    void blockedRoundGoesToTheLowestHand() {
        DominoGame g = game(false, new int[]{0, 0, 1, 1}, new int[]{3, 3}, new int[]{5, 5});
        assertTrue(g.pass(0));
        assertTrue(g.pass(1));
        assertFalse(g.over);
        assertTrue(g.pass(2));
        assertTrue(g.over && g.blocked);
        assertEquals(0, g.winner); // 2 pips against 6 and 10
        // Once the round is over, passing is refused.
        assertFalse(g.pass(0));
        g = game(false, new int[]{0, 3}, new int[]{3, 3}, new int[]{0, 1, 1, 1});
        for (int s = 0; s < 3; s++) {
            assertTrue(g.pass(s));
        }
        assertEquals(-1, g.winner); // 3, 6, 3: a tie for the lowest
        // a play between passes restarts the count
        g = game(false, new int[]{0, 0}, new int[]{4, 6, 0, 1}, new int[]{0, 3});
        assertTrue(g.pass(0));
        assertTrue(g.play(1, tile(4, 6), RIGHT));
        assertTrue(g.pass(2));
        assertTrue(g.pass(0));
        // Only two passes have come since the play, so the round goes on.
        assertFalse(g.over);
    }

    @Test
    void emptyingTheHandWins() {
        DominoGame g = game(true, new int[]{4, 4}, new int[]{6, 6});
        assertTrue(g.play(0, tile(4, 4), RIGHT));
        assertTrue(g.over);
        assertEquals(0, g.winner);
        assertFalse(g.blocked);
        // After the win, both play and draw are refused.
        assertFalse(g.play(1, tile(6, 6), RIGHT) || g.draw(1));
    }
}
