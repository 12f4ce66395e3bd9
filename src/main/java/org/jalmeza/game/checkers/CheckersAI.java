package org.jalmeza.game.checkers;

import java.util.Random;

/**
 * Move picker for Chinese checkers. Every level uses the same progress
 * evaluation; lower levels add random noise, level 3 and above add a
 * one-move follow-up lookahead instead.
 */
public final class CheckersAI {
    private static final Random RNG = new Random();

    private CheckersAI() {}

    /** @return {from,to} or null. level 0 = widest noise, 1 = wide noise,
     *  2 = near-greedy forward march, 3+ = follow-up lookahead. */
    public static int[] pick(CheckersBoard b, int seat, int level) {
        int[] best = null; double bestScore = -1e9;
        int[] firstAny = null;
        for (int from = 0; from < CheckersBoard.N; from++) {
            if (b.owner[from] != seat) continue;
            double dFrom = b.goalDistance(seat, from);
            for (int to : b.reachable(from)) {
                if (firstAny == null || RNG.nextInt(8) == 0) firstAny = new int[]{from, to};
                double progress = dFrom - b.goalDistance(seat, to);
                double score = progress + 0.08 * dFrom;                // tie-break toward pieces far from the goal
                // leaving the goal corner again must earn a real advantage
                if (CheckersBoard.CORNER[from] == b.goalCorner(seat) && CheckersBoard.CORNER[to] != b.goalCorner(seat)) score -= 3;
                if (CheckersBoard.CORNER[to] == b.goalCorner(seat)) score += 0.5; // nice to finish home
                // lower levels: noise only, no lookahead
                if (level == 1) score += RNG.nextDouble() * 2.5;
                else if (level == 0) score += RNG.nextDouble() * 6.0;
                else if (level >= 3) score += 0.6 * followUp(b, seat, from, to);
                else score += RNG.nextDouble() * 0.05;
                if (score > bestScore) { bestScore = score; best = new int[]{from, to}; }
            }
        }
        return best != null ? best : firstAny;
    }

    /** Best extra progress we could make next move after playing from->to. */
    private static double followUp(CheckersBoard b, int seat, int from, int to) {
        b.owner[to] = seat; b.owner[from] = -1;
        double best = 0;
        for (int f = 0; f < CheckersBoard.N; f++) {
            if (b.owner[f] != seat) continue;
            double d = b.goalDistance(seat, f);
            for (int t : b.reachable(f)) best = Math.max(best, d - b.goalDistance(seat, t));
        }
        b.owner[from] = seat; b.owner[to] = -1;
        return best;
    }
}
