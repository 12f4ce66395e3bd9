/*
 * Tests UnoGame's rules from fixed positions rather than a shuffled deal. deal rewrites every hand
 * and plays a red 0 from seat 0 through the real play method. Each test therefore starts from a
 * known top card and colour with seat 0 to move. The tests then call play, draw and pass and
 * inspect turn, dir, color, the hands, drawn and winner.
 */
package org.jalmeza.game.uno;

import static org.jalmeza.game.uno.UnoGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

class UnoGameTest {
    /**
     * Colour numbers in the form card packs them; WILD is taken from UnoGame.
     */
    static final int RED = 0, BLUE = 1, GREEN = 3;

    static int card(int colour, int value) {
        // The colour sits above the low four bits that hold the value: green 8 is 3 << 4 | 8 = 56.
        return colour << 4 | value;
    }

    /** Every seat holds two green cards; seat 0 has just played a red 0 (top red 0, colour red) and holds {@code extra}. */
    static UnoGame deal(int seats, int... extra) {
        UnoGame g = new UnoGame(seats, new Random(7));
        for (List<Integer> h : g.hands) {
            h.clear();
            h.add(card(GREEN, 8));
            h.add(card(GREEN, 9));
        }
        g.hands.get(0).add(card(RED, 0));
        g.color = RED;
        assertTrue(g.play(0, card(RED, 0), BLUE));
        assertEquals(RED, g.color); // the chosen colour only counts for wilds
        // Playing advanced the turn, so it is set back to seat 0 before the extra cards are added.
        g.turn = 0;
        for (int c : extra) {
            g.hands.get(0).add(c);
        }
        return g;
    }

    @Test
    void playableCards() {
        int red7 = card(RED, 7);
        assertTrue(playable(card(RED, 2), red7, RED));
        assertTrue(playable(card(BLUE, 7), red7, RED));
        assertFalse(playable(card(BLUE, 2), red7, RED));
        assertTrue(playable(card(WILD, WILD4), red7, RED));
        int wild = card(WILD, WILD_CARD);
        // After a wild, the chosen colour, here green, is what a card must match.
        assertTrue(playable(card(GREEN, 5), wild, GREEN));
        assertFalse(playable(card(BLUE, 5), wild, GREEN));
    }

    @Test
    void refusedPlays() {
        UnoGame g = deal(2, card(BLUE, 5), card(BLUE, 0));
        assertFalse(g.play(1, card(GREEN, 8), -1)); // not its turn
        assertFalse(g.play(0, card(RED, 3), -1)); // not in hand
        assertFalse(g.play(0, card(BLUE, 5), -1)); // neither colour nor value
        assertFalse(g.pass(0)); // pass only after drawing
        assertTrue(g.play(0, card(BLUE, 0), -1)); // same value
        assertEquals(BLUE, g.color);
        assertEquals(1, g.turn);
    }

    @Test
    void actionCards() {
        UnoGame g = deal(3, card(RED, SKIP));
        assertTrue(g.play(0, card(RED, SKIP), -1));
        assertEquals(2, g.turn);
        g = deal(3, card(RED, REVERSE));
        assertTrue(g.play(0, card(RED, REVERSE), -1));
        assertEquals(-1, g.dir);
        assertEquals(2, g.turn);
        g = deal(2, card(RED, REVERSE)); // with two players a reverse acts as a skip
        assertTrue(g.play(0, card(RED, REVERSE), -1));
        assertEquals(0, g.turn);
        g = deal(3, card(RED, DRAW2));
        assertTrue(g.play(0, card(RED, DRAW2), -1));
        // Seat 1's two greens plus the two drawn make 4, and seat 1 loses its turn.
        assertEquals(4, g.hands.get(1).size());
        assertEquals(2, g.turn);
        g = deal(3, card(WILD, WILD4));
        assertTrue(g.play(0, card(WILD, WILD4), BLUE));
        assertEquals(BLUE, g.color);
        assertEquals(6, g.hands.get(1).size());
        assertEquals(2, g.turn);
        g = deal(3, card(WILD, WILD_CARD));
        assertTrue(g.play(0, card(WILD, WILD_CARD), 9)); // no valid colour: the hand's commonest
        // Seat 0 is left with green 8 and green 9 after the wild, so green is chosen.
        assertEquals(GREEN, g.color);
        assertEquals(1, g.turn);
    }

    @Test
    void drawThenPlayOrPass() {
        int wild = card(WILD, WILD_CARD);
        UnoGame g = deal(2, wild);
        List<Integer> h = g.hands.get(0);
        int kept = 0, dead = 0;
        // Draws repeat, up to 200 times, until at least two playable and one unplayable draw have
        // been seen; each draw starts from seat 0's turn.
        for (int i = 0; i < 200 && (kept < 2 || dead < 1); i++) {
            g.turn = 0;
            assertTrue(g.draw(0));
            int c = h.get(h.size() - 1);
            if (!g.canPlay(c)) {
                // An unplayable draw ends the turn at once, with no drawn card pending.
                assertFalse(g.drawn);
                assertEquals(1, g.turn);
                dead++;
                continue;
            }
            assertEquals(0, g.turn);
            assertFalse(g.draw(0));
            // When the drawn card is itself the wild, this check is skipped, because playing it
            // would be legal.
            assertTrue(c == wild || !g.play(0, wild, RED)); // only the drawn card may be played
            // The first playable draw is kept and passed on; later ones are played, shrinking the
            // hand by one.
            if (kept++ == 0) {
                assertTrue(g.pass(0));
                assertEquals(1, g.turn);
            } else {
                int size = h.size();
                assertTrue(g.play(0, c, RED));
                assertEquals(size - 1, h.size());
            }
            assertFalse(g.drawn);
        }
        assertTrue(kept >= 2 && dead >= 1);
    }

    @Test
    void emptyingTheHandWins() {
        UnoGame g = deal(2, card(RED, 4));
        // Seat 0 keeps only the red 4, so playing it empties the hand.
        g.hands.get(0).removeIf(c -> c != card(RED, 4));
        assertTrue(g.play(0, card(RED, 4), -1));
        assertEquals(0, g.winner);
        // Once a winner is set, both seats' draws and seat 1's play are refused.
        assertFalse(g.draw(0) || g.draw(1) || g.play(1, card(GREEN, 8), -1));
    }
}
