package org.jalmeza.game.poker;

/** Stateless hand evaluation. Card encoding: c in [0,52); rank = c % 13; suit = c / 13. */
public final class PokerEval {

    public static final int HOLDEM = 0;
    public static final int OMAHA = 1;
    public static final int DRAW = 2; // 5-card draw

    private PokerEval() {}

    public static int rank(int c) {
        return c % 13;
    }

    public static int suit(int c) {
        return c / 13;
    }

    /** Hand category (0 = high card .. 9 = royal flush) stored in the score's high bits. */
    public static int category(long score) {
        return (int) (score >> 20);
    }

    /** 5-card score: category in high bits, then 5 tiebreak nibbles high→low. */
    public static long score5(int a, int b, int c, int d, int e) {
        int[] cards = {a, b, c, d, e};
        int[] cnt = new int[13];
        boolean flush = true;
        for (int x : cards) {
            cnt[rank(x)]++;
            if (suit(x) != suit(cards[0])) {
                flush = false;
            }
        }
        // ranks high→low repeated by multiplicity: quads (and kicker), trips, pairs, singles
        int[] order = new int[5];
        int k = 0;
        for (int m = 4; m >= 1; m--) {
            for (int r = 12; r >= 0; r--) {
                if (cnt[r] == m) {
                    for (int i = 0; i < m; i++) {
                        order[k++] = r;
                    }
                }
            }
        }
        int pairs = 0;
        int trips = 0;
        int quads = 0;
        for (int r = 0; r < 13; r++) {
            if (cnt[r] == 2) {
                pairs++;
            } else if (cnt[r] == 3) {
                trips++;
            } else if (cnt[r] == 4) {
                quads++;
            }
        }
        boolean straight = false;
        int high = order[0];
        if (pairs + trips + quads == 0) {
            if (order[0] - order[4] == 4) {
                straight = true;
            } else if (order[0] == 12 && order[1] == 3 && order[4] == 0) {
                straight = true; // wheel: 5-4-3-2-A
                high = 3;
            }
        }
        int cat;
        if (straight && flush) {
            cat = high == 12 ? 9 : 8;
        } else if (quads == 1) {
            cat = 7; // tiebreak: the quad rank is order[0], its kicker order[4]
        } else if (trips == 1 && pairs == 1) {
            cat = 6; // order[0] trips rank, order[3] pair rank
        } else if (flush) {
            cat = 5;
        } else if (straight) {
            cat = 4;
        } else if (trips == 1) {
            cat = 3; // order[0] trips, then two kickers
        } else if (pairs == 2) {
            cat = 2; // order[0] high pair, order[2] low pair, then kicker
        } else if (pairs == 1) {
            cat = 1;
        } else {
            cat = 0;
        }
        // For straights the only tiebreak is the high card; pack it cleanly.
        long packed;
        if (straight) {
            packed = (long) high << 16;
        } else {
            packed = 0;
            for (int i = 0; i < 5; i++) {
                packed = (packed << 4) | order[i];
            }
        }
        return ((long) cat << 20) | packed;
    }

    /**
     * Best 5-card score for a player. holeCount 2 (hold'em) or 4 (omaha, must use
     * exactly 2), board any size. Draw hands pass all 5 cards as hole.
     */
    public static long best(int[] hole, int[] board, int variant) {
        return best(hole, board, variant, null);
    }

    /** As {@link #best(int[], int[], int)}; the chosen five cards go into {@code out} when it is not null. */
    public static long best(int[] hole, int[] board, int variant, int[] out) {
        if (variant == DRAW) {
            return hole.length == 5 ? pick(-1, out, hole[0], hole[1], hole[2], hole[3], hole[4]) : -1;
        }
        long best = -1;
        if (variant == OMAHA) {
            if (board.length < 3) {
                return -1;
            }
            for (int i = 0; i < hole.length; i++) {
                for (int j = i + 1; j < hole.length; j++) {
                    for (int a = 0; a < board.length; a++) {
                        for (int b = a + 1; b < board.length; b++) {
                            for (int c = b + 1; c < board.length; c++) {
                                best = pick(best, out, hole[i], hole[j], board[a], board[b], board[c]);
                            }
                        }
                    }
                }
            }
            return best;
        }
        // hold'em: pick 5 of (up to 7)
        int n = hole.length + board.length;
        if (n < 5) {
            return -1;
        }
        int[] all = new int[n];
        System.arraycopy(hole, 0, all, 0, hole.length);
        System.arraycopy(board, 0, all, hole.length, board.length);
        for (int a = 0; a < n; a++) {
            for (int b = a + 1; b < n; b++) {
                for (int c = b + 1; c < n; c++) {
                    for (int d = c + 1; d < n; d++) {
                        for (int e = d + 1; e < n; e++) {
                            best = pick(best, out, all[a], all[b], all[c], all[d], all[e]);
                        }
                    }
                }
            }
        }
        return best;
    }

    /** The better of {@code best} and this combination's score; a better combination is copied into {@code out}. */
    private static long pick(long best, int[] out, int a, int b, int c, int d, int e) {
        long s = score5(a, b, c, d, e);
        if (s <= best) {
            return best;
        }
        if (out != null) {
            System.arraycopy(new int[]{a, b, c, d, e}, 0, out, 0, 5);
        }
        return s;
    }
}
