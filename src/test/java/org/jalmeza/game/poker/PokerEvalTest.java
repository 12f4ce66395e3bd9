/*
 * Checks the poker hand evaluator: five-card scores order the ten categories from high card to
 * royal flush and break ties by rank and kickers, the ace-low straight is the lowest straight, and
 * best picks the best five cards under the hold'em, Omaha and draw rules or returns -1 when there
 * are too few cards. Cards are written as short strings and parsed into the evaluator's integer
 * encoding.
 */
package org.jalmeza.game.poker;

import static org.jalmeza.game.poker.PokerEval.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class PokerEvalTest {
    /** "As Td 2c" -> card ints (rank 2..A = 0..12, suit c d h s = 0..3). */
    static int[] c(String s) {
        // Each card is suit index x 13 + rank index: "As" is 3 x 13 + 12 = 51 and "Td" is 1 x 13 +
        // 8 = 21.
        return Arrays.stream(s.split(" "))
                .mapToInt(x -> "cdhs".indexOf(x.charAt(1)) * 13 + "23456789TJQKA".indexOf(x.charAt(0))).toArray();
    }

    /**
     * Sets compare chosen cards regardless of the order best writes them in.
     */
    static Set<Integer> set(int[] cards) {
        return Arrays.stream(cards).boxed().collect(Collectors.toSet());
    }

    static long score(String s) {
        int[] h = c(s);
        return score5(h[0], h[1], h[2], h[3], h[4]);
    }

    @Test
    void categoriesRankInOrder() {
        // One hand for each category, from high card at 0 to royal flush at 9, listed in rising
        // order, so every score must exceed the one before.
        String[] hands = {"2c 5d 9h Js Kc", "2c 2d 9h Js Kc", "2c 2d 9h 9s Kc", "2c 2d 2h Js Kc", "5c 6d 7h 8s 9c",
                "2h 5h 9h Jh Kh", "2c 2d 2h Ks Kc", "2c 2d 2h 2s Kc", "5h 6h 7h 8h 9h", "Th Jh Qh Kh Ah"};
        long prev = -1;
        for (int cat = 0; cat < 10; cat++) {
            long s = score(hands[cat]);
            assertEquals(cat, category(s), hands[cat]);
            assertTrue(s > prev, hands[cat]);
            prev = s;
        }
    }

    @Test
    void tiesAndKickers() {
        // Suits never break ties; the remaining lines show kickers deciding pairs, the second pair
        // outranking a kicker, trips deciding full houses, the fifth card deciding high cards, and
        // the first kicker deciding trips.
        assertEquals(score("Ac Ad Kh 7s 2c"), score("Ah As Kd 7c 2d"));
        assertTrue(score("Ac Ad Kh 7s 2c") > score("Ah As Qh Js Tc"));
        assertTrue(score("Kc Kd 4h 4s 2c") > score("Kh Ks 3h 3s Ac"));
        assertTrue(score("Kc Kd 4h 4s 3c") > score("Kh Ks 4c 4d 2d"));
        assertTrue(score("3c 3d 3h 2s 2c") > score("2h 2s 2d As Ac"));
        assertTrue(score("Ac Kc Qd Jh 9s") > score("Ad Kh Qs Jc 8c"));
        assertTrue(score("4c 4d 4h As 2c") > score("4c 4d 4h Ks Qc"));
    }

    @Test
    void wheelIsTheLowestStraight() {
        // A-2-3-4-5 is a straight, below 2-6, and a flush when suited; Q-K-A-2-3 does not wrap
        // around and stays high card.
        long wheel = score("Ac 2d 3h 4s 5c");
        assertEquals(4, category(wheel));
        assertTrue(score("2c 3d 4h 5s 6c") > wheel);
        assertEquals(8, category(score("Ah 2h 3h 4h 5h")));
        assertEquals(0, category(score("Qc Kd Ah 2s 3c")));
    }

    @Test
    void bestChoosesFiveCardsByVariant() {
        int[] out = new int[5];
        // The overload with an output array fills it with the five cards used; the three-argument
        // form gives the same score.
        long s = best(c("2c 7d"), c("Ah Kh Qh Jh Th"), HOLDEM, out);
        assertEquals(9, category(s));
        assertEquals(set(c("Ah Kh Qh Jh Th")), set(out));
        assertEquals(s, best(c("2c 7d"), c("Ah Kh Qh Jh Th"), HOLDEM));
        // Omaha must use exactly two hole cards: one heart in hand makes no flush
        assertEquals(9, category(best(c("Ah 3c 4c 5c"), c("Kh Qh Jh Th 2d"), HOLDEM)));
        // With Omaha the best is ace-high: Ah 5c with Kh Qh Jh, and no straight can be built from
        // two hole cards.
        s = best(c("Ah 3c 4c 5c"), c("Kh Qh Jh Th 2d"), OMAHA, out);
        assertEquals(0, category(s));
        assertEquals(set(c("Ah 5c Kh Qh Jh")), set(out));
        assertEquals(score("Ah 5c Kh Qh Jh"), s);
        // Draw uses the five hole cards alone.
        s = best(c("9c 9d 2h 2s 7c"), new int[0], DRAW, out);
        assertEquals(2, category(s));
        assertEquals(set(c("9c 9d 2h 2s 7c")), set(out));
        // Too few cards give -1: Omaha with a two-card board, draw with four cards, and hold'em
        // with only four cards in all.
        assertEquals(-1, best(c("Ah 3c 4c 5c"), c("Kh Qh"), OMAHA));
        assertEquals(-1, best(c("Ah 3c 4c 5c"), new int[0], DRAW));
        assertEquals(-1, best(c("Ah 3c"), c("Kh Qh"), HOLDEM));
    }
}
