package org.jalmeza.game.roulette;

/**
 * European-wheel (single-zero) board geometry and bet payouts.
 * Bet types: 0=NUMBER, 1=RED, 2=BLACK, 3=ODD, 4=EVEN, 5=LOW(1-18), 6=HIGH(19-36), 7=DOZEN(1/2/3).
 */
public final class RouletteTable {

    public static final int NUMBER = 0;
    public static final int RED = 1;
    public static final int BLACK = 2;
    public static final int ODD = 3;
    public static final int EVEN = 4;
    public static final int LOW = 5;
    public static final int HIGH = 6;
    public static final int DOZEN = 7;

    /** Standard single-zero wheel order (starting at 0). */
    public static final int[] ORDER = {
            0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10,
            5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};

    /**
     * Indexed by pocket number 0..36; index 0 stays false so zero is neither red nor black.
     */
    private static final boolean[] RED_SET = new boolean[37];

    static {
        for (int n : new int[]{1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36}) {
            RED_SET[n] = true;
        }
    }

    private RouletteTable() {
    }

    public static boolean red(int n) {
        // Callers must pass 0..36; a larger n throws instead of returning false.
        return n > 0 && RED_SET[n];
    }

    public static boolean validBet(int type, int value) {
        return switch (type) {
            // A straight bet on zero is allowed, while every outside bet below loses on zero.
            case NUMBER -> value >= 0 && value <= 36;
            case DOZEN -> value >= 1 && value <= 3;
            case RED, BLACK, ODD, EVEN, LOW, HIGH -> true;
            default -> false;
        };
    }

    /** Total return for a winning bet (stake included): number 36x, dozen 3x, else 2x; 0 on a miss. */
    public static long payout(int type, int value, long amount, int n) {
        boolean hit = switch (type) {
            case NUMBER -> value == n;
            case RED -> red(n);
            case BLACK -> n > 0 && !red(n);
            case ODD -> n > 0 && (n % 2 == 1);
            case EVEN -> n > 0 && (n % 2 == 0);
            case LOW -> n >= 1 && n <= 18;
            case HIGH -> n >= 19 && n <= 36;
            // Dozen value 2 covers 13..24, since (2-1)*12+1 = 13 and 2*12 = 24.
            case DOZEN -> n >= (value - 1) * 12 + 1 && n <= value * 12;
            default -> false;
        };
        if (!hit) return 0;
        // Returns stake included: a 10-token straight-up win pays 360, a dozen 30, an even-money
        // bet 20.
        return amount * (type == NUMBER ? 36 : type == DOZEN ? 3 : 2);
    }
}
