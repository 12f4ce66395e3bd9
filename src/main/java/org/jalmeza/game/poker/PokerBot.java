package org.jalmeza.game.poker;

import java.util.Random;

/**
 * Simple heuristic poker bot.
 *
 * <p>Style: 0 = tight, 1 = medium, 2 = loose-aggressive (with occasional bluffs).
 */
public final class PokerBot {

    private PokerBot() {}

    /** Strength in [0,1] of the seat's hand from the bot's own perspective. */
    private static double strength(PokerGame g, int seat) {
        int[] hole = g.holeCards(seat);
        if (g.variant == PokerEval.DRAW) {
            long sc = PokerEval.best(hole, new int[0], PokerEval.DRAW);
            int cat = PokerEval.category(sc);
            double s = CAT[cat];
            if (cat == 1) {
                // pair: more credit for high pair
                s += ((sc >> 16) & 0xF) / 12.0 * 0.12;
            }
            return s;
        }
        if (g.boardCount == 0) {
            // Preflop: simple card-quality heuristic, not full eval.
            if (g.variant == PokerEval.HOLDEM) {
                int r1 = Math.max(PokerEval.rank(hole[0]), PokerEval.rank(hole[1]));
                int r2 = Math.min(PokerEval.rank(hole[0]), PokerEval.rank(hole[1]));
                if (r1 == r2) {
                    return 0.5 + (r1 / 12.0) * 0.4; // pairs 0.5..0.9
                }
                double s = (r1 + r2 * 0.5) / 18.0;
                if (PokerEval.suit(hole[0]) == PokerEval.suit(hole[1])) {
                    s += 0.05;
                }
                if (r1 - r2 <= 2) {
                    s += 0.04; // connectedness
                }
                return Math.min(0.85, s);
            }
            // Omaha preflop: favor strong rank profile + paired ranks.
            double sum = 0;
            int[] cnt = new int[13];
            for (int c : hole) {
                sum += PokerEval.rank(c);
                cnt[PokerEval.rank(c)]++;
            }
            double s = (sum / 48.0) * 0.6 + 0.2;
            for (int r = 0; r < 13; r++) {
                if (cnt[r] >= 2) {
                    s += 0.07;
                }
            }
            return Math.min(0.85, s);
        }
        long sc = PokerEval.best(hole, g.boardCards(), g.variant);
        int cat = PokerEval.category(sc);
        double s = CAT[cat];
        // Omaha: discount the weaker made hands.
        if (g.variant == PokerEval.OMAHA && cat <= 3) {
            s -= 0.08;
        }
        if (cat == 0) {
            s += ((sc >> 16) & 0xF) / 12.0 * 0.1;
        }
        return s;
    }

    // base strength per hand category (0 = high card .. 9 = royal flush)
    private static final double[] CAT = {0.18, 0.42, 0.62, 0.72, 0.8, 0.86, 0.93, 0.98, 1.0, 1.0};

    /** Returns {actionCode, amount} honoring PokerGame.FOLD/CALL/RAISE. */
    public static int[] decide(PokerGame g, int seat, int style, Random rnd) {
        double st = strength(g, seat) + (rnd.nextDouble() - 0.5) * 0.12; // a touch of noise

        double raiseTh = style == 0 ? 0.78 : style == 1 ? 0.68 : 0.58;
        double callTh = style == 0 ? 0.45 : style == 1 ? 0.36 : 0.26;
        long toCall = g.toCall(seat);
        long pot = Math.max(1, g.potTotal());
        // Bigger bets require better hands.
        callTh += Math.min(0.3, (toCall * 0.8) / (pot + toCall));
        boolean bluff = style == 2 && rnd.nextDouble() < 0.10;

        long maxTo = g.maxTo(seat);
        if ((st >= raiseTh || bluff) && (toCall == 0 || rnd.nextDouble() < 0.6)) {
            long size = Math.max(g.minRaise, (long) (pot * (0.4 + rnd.nextDouble() * 0.5)));
            long to = Math.min(maxTo, g.currentBet + size);
            if (to > g.currentBet && (to >= g.minRaiseTo() || to == maxTo)) {
                return new int[]{PokerGame.RAISE, (int) to};
            }
        }
        if (toCall == 0) {
            return new int[]{PokerGame.CALL, 0}; // check
        }
        if (st >= callTh) {
            return new int[]{PokerGame.CALL, 0};
        }
        return new int[]{PokerGame.FOLD, 0};
    }

    /** Discard mask for draw poker: keep pairs/trips/flush draws/high cards. */
    public static int drawMask(PokerGame g, int seat) {
        int[] hole = g.holeCards(seat);
        long sc = PokerEval.best(hole, new int[0], PokerEval.DRAW);
        if (PokerEval.category(sc) >= 4) {
            return 0; // straight or better: stand pat
        }
        int[] cnt = new int[13];
        for (int c : hole) {
            cnt[PokerEval.rank(c)]++;
        }
        // keep any rank appearing twice
        int mask = 0;
        boolean multi = false;
        for (int r = 0; r < 13; r++) {
            if (cnt[r] >= 2) {
                multi = true;
            }
        }
        if (multi) {
            for (int i = 0; i < hole.length; i++) {
                if (cnt[PokerEval.rank(hole[i])] < 2) {
                    mask |= 1 << i; // discard non-pair cards
                }
            }
            return mask;
        }
        int[] suitCnt = new int[4];
        for (int c : hole) {
            suitCnt[PokerEval.suit(c)]++;
        }
        for (int s = 0; s < 4; s++) {
            if (suitCnt[s] == 4) {
                for (int i = 0; i < hole.length; i++) {
                    if (PokerEval.suit(hole[i]) != s) {
                        mask |= 1 << i;
                    }
                }
                return mask;
            }
        }
        // no pair/flush draw: keep high cards (J-A), otherwise only the highest card
        int keep = 0;
        for (int i = 0; i < hole.length; i++) {
            if (PokerEval.rank(hole[i]) >= 9 && keep < 2) {
                keep++; // keep at most 2 high cards
            }
        }
        int kept = 0;
        int hi = 0;
        for (int i = 0; i < hole.length; i++) {
            if (PokerEval.rank(hole[i]) > PokerEval.rank(hole[hi])) {
                hi = i;
            }
        }
        for (int i = 0; i < hole.length; i++) {
            boolean k = keep > 0 ? PokerEval.rank(hole[i]) >= 9 && kept < 2 : i == hi;
            if (k) {
                kept++;
            } else {
                mask |= 1 << i;
            }
        }
        return mask;
    }
}
