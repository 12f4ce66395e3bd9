package org.jalmeza.game.chess;

import java.util.Random;

/** Chess engine. Level 0 or below plays a random legal move; higher levels
 *  run a negamax search with alpha-beta pruning, depth capped at 3, plus a
 *  little random noise at the root. */
public final class ChessAI {
    private static final int[] VAL = {0, 100, 320, 330, 500, 900, 0};
    private static final Random RNG = new Random();
    private static final int INF = 1_000_000;

    private ChessAI() {
    }

    /** @return best move for the side to move (0 if none) */
    public static int pick(ChessBoard b, int level) {
        int[] moves = b.legalMoves();
        if (moves.length == 0) return 0;
        if (level <= 0) return moves[RNG.nextInt(moves.length)];
        int depth = Math.min(level, 3);
        int best = moves[0];
        int bestScore = -INF - 1;
        for (int m : moves) {
            ChessBoard c = b.copy();
            c.apply(m);
            int score = depth == 1 ? -eval(c) : -negamax(c, depth - 1, -INF, INF, 1);
            score += RNG.nextInt(level == 1 ? 40 : 6);
            if (score > bestScore) {
                bestScore = score;
                best = m;
            }
        }
        return best;
    }

    private static int negamax(ChessBoard b, int depth, int alpha, int beta, int ply) {
        if (depth == 0) return eval(b);
        int[] moves = b.legalMoves();
        if (moves.length == 0)
            return b.inCheck(b.white) ? -100_000 + ply : 0;
        order(b, moves);
        for (int m : moves) {
            ChessBoard c = b.copy();
            c.apply(m);
            int s = -negamax(c, depth - 1, -beta, -alpha, ply + 1);
            if (s >= beta) return s;
            if (s > alpha) alpha = s;
        }
        return alpha;
    }

    /** captures first, most valuable victim, least valuable attacker; promotions boosted */
    private static void order(ChessBoard b, int[] moves) {
        int[] key = new int[moves.length];
        for (int i = 0; i < moves.length; i++) {
            int v = Math.abs(b.sq[ChessBoard.to(moves[i])]);
            key[i] = (v == 0 ? 0 : VAL[v] * 10 - VAL[Math.abs(b.sq[ChessBoard.from(moves[i])])])
                    + (ChessBoard.promo(moves[i]) == 0 ? 0 : 800);
        }
        for (int i = 1; i < moves.length; i++) { // tiny insertion sort, descending
            int k = moves[i], kk = key[i], j = i - 1;
            while (j >= 0 && key[j] < kk) { moves[j + 1] = moves[j]; key[j + 1] = key[j]; j--; }
            moves[j + 1] = k;
            key[j + 1] = kk;
        }
    }

    /** material + easy positional bonus, from the mover's perspective */
    private static int eval(ChessBoard b) {
        int score = 0;
        for (int s = 0; s < 64; s++) {
            int p = b.sq[s];
            if (p == 0) continue;
            int t = Math.abs(p);
            int f = s & 7, r = s >> 3;
            int v = VAL[t];
            int center = (14 - (Math.abs(2 * f - 7) + Math.abs(2 * r - 7))) / 2; // 0..6
            if (t == ChessBoard.N || t == ChessBoard.B) v += center * 4;
            else if (t == ChessBoard.P) v += (p > 0 ? r : 7 - r) * 4 + center;
            else if (t == ChessBoard.Q) v += center;
            score += p > 0 ? v : -v;
        }
        return b.white ? score : -score;
    }
}
