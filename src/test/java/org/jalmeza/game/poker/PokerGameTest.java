/*
 * Checks poker hands end to end: showdown results, Omaha's two-hole-card rule, side pots with
 * all-ins, refused and folding actions, and the blind schedule. Helpers start a seeded game with
 * given stacks, overwrite hole cards and the board once betting reaches the river, and compare
 * each seat's shown best five and category with the evaluator. Awards read as seat, amount and
 * category, with -1 for a hand won without a showdown.
 */
package org.jalmeza.game.poker;

import static org.jalmeza.game.poker.PokerEvalTest.c;
import static org.jalmeza.game.poker.PokerEvalTest.set;
import static org.jalmeza.game.poker.PokerGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;
import org.junit.jupiter.api.Test;

class PokerGameTest {
    static PokerGame game(int variant, long... chips) {
        // The seeded Random makes the deal repeatable; stacks are then overwritten per seat before
        // the hand starts.
        PokerGame g = new PokerGame(variant, chips.length, 1000, new Random(1));
        for (int i = 0; i < chips.length; i++) {
            g.seats[i].chips = chips[i];
        }
        g.startHand();
        return g;
    }

    static void hole(PokerGame g, int seat, String cards) {
        g.seats[seat].hole.clear();
        for (int x : c(cards)) {
            g.seats[seat].hole.add(x);
        }
    }

    /** Plays check/call to the river, then sets the board and hands and checks it down. */
    static void showdown(PokerGame g, String board, String... holes) {
        // Only calls are made before street 3, so the cards set next replace the dealt ones before
        // the final betting round ends the hand.
        while (g.phase == Phase.BETTING && g.street < 3) {
            assertTrue(g.act(g.toAct, CALL, 0));
        }
        System.arraycopy(c(board), 0, g.board, 0, 5);
        for (int i = 0; i < holes.length; i++) {
            // A null hand keeps the dealt cards, as for a seat that has folded.
            if (holes[i] != null) {
                hole(g, i, holes[i]);
            }
        }
        while (g.phase == Phase.BETTING) {
            assertTrue(g.act(g.toAct, CALL, 0));
        }
    }

    static void shown(PokerGame g, int seat, int cat, String cards) {
        int[] b = g.bestCards[seat];
        assertEquals(cat, g.handCat[seat]);
        assertEquals(set(c(cards)), set(b));
        // Rescoring the five shown cards must give the same category, so the shown cards are a
        // real hand of that category.
        assertEquals(cat, PokerEval.category(PokerEval.score5(b[0], b[1], b[2], b[3], b[4])));
    }

    @Test
    void holdemShowdownShowsBestFiveAndFoldedHandStaysHidden() {
        PokerGame g = game(HOLDEM, 1000, 1000, 1000);
        // Seat 0 folds first; seats 1 and 2 then play the blinds of 20 and 40 out to 40 each, an
        // 80 pot.
        assertTrue(g.act(0, FOLD, 0));
        showdown(g, "Ah Kh Qh 2c 3d", null, "Jh Th", "2s 2d");
        assertTrue(g.showdown);
        shown(g, 1, 9, "Jh Th Ah Kh Qh");
        shown(g, 2, 3, "2s 2d 2c Ah Kh");
        assertNull(g.bestCards[0]);
        assertEquals(-1, g.handCat[0]);
        assertArrayEquals(new long[]{1, 80, 9}, g.awards.get(0));
        // Seat 1 wins 1000 - 40 + 80 = 1040.
        assertEquals(1040, g.seats[1].chips);
        // A new hand clears the previous best cards and categories.
        g.startHand();
        assertNull(g.bestCards[1]);
        assertEquals(-1, g.handCat[1]);
    }

    @Test
    void omahaUsesExactlyTwoHoleCards() {
        PokerGame g = game(OMAHA, 1000, 1000);
        showdown(g, "Kh Qh Jh Th 2d", "Ah 3c 4c 5c", "9h 8h 2s 3s");
        shown(g, 0, 0, "Ah 5c Kh Qh Jh");
        shown(g, 1, 8, "9h 8h Qh Jh Th");
        // Heads-up the pot is 2 x 40 = 80, and seat 1's 9h 8h with Qh Jh Th makes a straight
        // flush.
        assertArrayEquals(new long[]{1, 80, 8}, g.awards.get(0));
    }

    /** Five-card draw, stacks 70/300/500: seat 0 shoves short, seat 1 re-shoves, seat 2 calls; all stand pat. */
    static PokerGame allInDraw(String h0, String h1, String h2) {
        PokerGame g = game(DRAW, 70, 300, 500);
        // Raising to 70 puts seat 0 all-in, so it is allowed although below a full raise.
        assertTrue(g.act(0, RAISE, 70)); // below the minimum raise, but all-in
        assertTrue(g.act(1, RAISE, 300));
        assertTrue(g.act(2, CALL, 0));
        assertEquals(Phase.DRAW, g.phase);
        // Once the betting ends in the draw phase, betting actions are refused.
        assertFalse(g.act(2, CALL, 0));
        hole(g, 0, h0);
        hole(g, 1, h1);
        hole(g, 2, h2);
        for (int i = 0; i < 3; i++) {
            assertTrue(g.drawCards(i, 0));
            // Each seat draws once; a second draw is refused.
            assertFalse(g.drawCards(i, 0));
        }
        assertTrue(g.showdown);
        assertEquals(Phase.HAND_OVER, g.phase);
        return g;
    }

    @Test
    void sidePotsWithAllIns() {
        PokerGame g = allInDraw("Ac Ad Ah 7s 2c", "Kc Kd 9h 9s 3c", "Qc Jd 8h 6s 4c");
        assertArrayEquals(new long[]{0, 210, 3}, g.awards.get(0)); // main pot 3 x 70
        assertArrayEquals(new long[]{1, 460, 2}, g.awards.get(1)); // side pot 2 x 230
        assertEquals(2, g.awards.size());
        assertArrayEquals(new long[]{210, 460, 200}, new long[]{g.seats[0].chips, g.seats[1].chips, g.seats[2].chips});
        shown(g, 0, 3, "Ac Ad Ah 7s 2c");
        shown(g, 2, 0, "Qc Jd 8h 6s 4c");
        // equal hands split the main pot; the side pot goes to the best hand eligible for it
        g = allInDraw("5c 6d 7h 8s 9c", "5d 6h 7s 8c 9d", "Qc Jd 8h 6s 4c");
        // Seats 0 and 1 both hold a nine-high straight and split the 210 main pot as 105 each;
        // seat 1 alone could win the 460 side pot, so it ends with 565 and seat 2 keeps 200.
        assertArrayEquals(new long[]{105, 565, 200}, new long[]{g.seats[0].chips, g.seats[1].chips, g.seats[2].chips});
    }

    @Test
    void foldsAndRefusedActions() {
        PokerGame g = game(HOLDEM, 1000, 1000, 1000);
        // Seat 1 is not to act; seat 0's raises of 40 and 60 are both refused, and hold'em has no
        // draw.
        assertFalse(g.act(1, FOLD, 0));
        assertFalse(g.act(0, RAISE, 40));
        assertFalse(g.act(0, RAISE, 60));
        assertFalse(g.drawCards(0, 1));
        assertTrue(g.act(0, FOLD, 0));
        // With two folds seat 2 wins 20 + 40 = 60 unshown and ends at 1000 - 40 + 60 = 1020.
        assertTrue(g.act(1, FOLD, 0));
        assertFalse(g.showdown);
        assertArrayEquals(new long[]{2, 60, -1}, g.awards.get(0));
        assertEquals(1020, g.seats[2].chips);
        assertNull(g.bestCards[2]);
        // After the hand is over, no one can act.
        assertFalse(g.act(2, CALL, 0));
    }

    @Test
    void blindsDoubleEveryFiveHandsUpTo64x() {
        PokerGame g = game(HOLDEM, 1000, 1000);
        assertEquals(20, g.seats[g.dealer].bet); // heads-up: the dealer posts the small blind
        assertEquals(g.dealer, g.toAct);
        for (int h = 2; h <= 40; h++) {
            // Each hand is refunded before the next starts, so the two stacks keep their 2000
            // total.
            g.refundHand();
            assertEquals(2000, g.seats[0].chips + g.seats[1].chips);
            g.startHand();
            // The small blind doubles every five hands: hand 6 gives 20 << 1 = 40, and from hand
            // 31 the shift stays at 6, so it stops at 20 x 64 = 1280.
            assertEquals(20L << Math.min((h - 1) / 5, 6), g.sb);
            assertEquals(2 * g.sb, g.bb);
        }
    }
}
