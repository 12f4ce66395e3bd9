/*
 * Checks RouletteTable's static rules without a table. payout(type, choice, stake, number) returns
 * the whole return including the stake, or 0 on a loss. red() gives a pocket's colour, ORDER lists
 * the pockets round the wheel, and validBet checks a bet's type and choice.
 */
package org.jalmeza.game.roulette;

import static org.jalmeza.game.roulette.RouletteTable.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RouletteTableTest {
    @Test
    void payoutsIncludeTheStake() {
        // A single number pays 35 to 1 plus the stake: 10 * 36 = 360, and pocket 0 can be backed
        // this way too.
        assertEquals(360, payout(NUMBER, 17, 10, 17));
        assertEquals(0, payout(NUMBER, 17, 10, 18));
        assertEquals(360, payout(NUMBER, 0, 10, 0));
        // Dozen 2 covers 13 to 24, so both ends pay 10 * 3 = 30 and 25 loses.
        assertEquals(30, payout(DOZEN, 2, 10, 13));
        assertEquals(30, payout(DOZEN, 2, 10, 24));
        assertEquals(0, payout(DOZEN, 2, 10, 25));
        assertEquals(0, payout(DOZEN, 1, 10, 13));
        assertEquals(30, payout(DOZEN, 3, 10, 36));
        // Even-money bets return twice the stake, 20 on 10.
        assertEquals(20, payout(RED, 0, 10, 1));
        assertEquals(20, payout(BLACK, 0, 10, 2));
        assertEquals(0, payout(BLACK, 0, 10, 1));
        assertEquals(20, payout(ODD, 0, 10, 35));
        assertEquals(20, payout(EVEN, 0, 10, 36));
        assertEquals(20, payout(LOW, 0, 10, 18));
        assertEquals(0, payout(LOW, 0, 10, 19));
        assertEquals(20, payout(HIGH, 0, 10, 19));
        // An unknown bet type pays nothing.
        assertEquals(0, payout(9, 0, 10, 19));
    }

    @Test
    void zeroLosesEveryOutsideBet() {
        for (int type = RED; type <= HIGH; type++) {
            assertEquals(0, payout(type, 0, 10, 0));
        }
        for (int d = 1; d <= 3; d++) {
            assertEquals(0, payout(DOZEN, d, 10, 0));
        }
    }

    @Test
    void coloursAndBets() {
        int red = 0;
        for (int n = 1; n <= 36; n++) {
            red += red(n) ? 1 : 0;
        }
        assertEquals(18, red);
        assertFalse(red(0));
        assertTrue(red(32) && !red(15) && red(19) && !red(10) && red(9));
        for (int i = 1; i < ORDER.length; i++) { // colours alternate round the wheel
            // Pocket 0 has no colour, so a number that follows 0 is compared with the last entry
            // of ORDER instead.
            assertNotEquals(red(ORDER[i]), red(ORDER[i - 1] == 0 ? ORDER[ORDER.length - 1] : ORDER[i - 1]));
        }
        // Outside bets such as HIGH accept any choice value, while NUMBER needs 0 to 36 and DOZEN
        // needs 1 to 3.
        assertTrue(validBet(NUMBER, 0) && validBet(NUMBER, 36) && validBet(DOZEN, 3) && validBet(HIGH, 99));
        assertFalse(validBet(NUMBER, 37) || validBet(NUMBER, -1) || validBet(DOZEN, 0) || validBet(DOZEN, 4) || validBet(8, 0));
    }
}
