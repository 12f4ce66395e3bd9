/*
 * Holds a chess position and implements the rules on it. The position is a 64-entry signed piece
 * array, the side to move, castling bits, an en-passant square and the move counters. Moves are
 * packed ints. pseudo gathers candidate moves into a 256-slot buffer, and legalMoves filters them
 * by applying each one to a copy and dropping any that leaves the mover's king attacked. apply
 * changes the board in place, so callers that need the old position must copy first.
 */
package org.jalmeza.game.chess;

import java.util.Arrays;

/**
 * Pure chess rules: board, legal move generation, FEN, status. Promotions are
 * generated for queen, rook, bishop and knight.
 */
public final class ChessBoard {
    public static final int P = 1, N = 2, B = 3, R = 4, Q = 5, K = 6; // sign: +white -black
    public final int[] sq = new int[64]; // 0=a1..7=h1 ... 56=a8..63=h8
    public boolean white = true;
    public int castle = 0b1111, ep = -1, half = 0, full = 1;

    public enum Status { ONGOING, CHECKMATE, STALEMATE, FIFTY, MATERIAL }

    /**
     * Packs a move into one int: bits 0-5 hold the from square, bits 6-11 the to square, and the
     * bits above that the promotion type. For example, e7 (52) to e8 (60) promoting to a queen
     * gives 52 + 60*64 + 5*4096 = 24372.
     */
    public static int move(int from, int to, int promo) { return from | (to << 6) | (promo << 12); }
    public static int from(int m) { return m & 63; }
    public static int to(int m) { return (m >> 6) & 63; }
    /**
     * No mask is needed because promotion is the top field, and 0 there means no promotion.
     */
    public static int promo(int m) { return m >> 12; }
    public static ChessBoard initial() {
        ChessBoard b = new ChessBoard();
        int[] back = {R, N, B, Q, K, B, N, R};
        for (int f = 0; f < 8; f++) {
            b.sq[f] = back[f]; b.sq[8 + f] = P; b.sq[48 + f] = -P; b.sq[56 + f] = -back[f];
        }
        return b;
    }

    public ChessBoard copy() {
        ChessBoard c = new ChessBoard();
        System.arraycopy(sq, 0, c.sq, 0, 64);
        c.white = white; c.castle = castle; c.ep = ep; c.half = half; c.full = full;
        return c;
    }

    // ---------- attack / check ----------

    public boolean attacked(int s, boolean byWhite) {
        int f = s & 7, r = s >> 3;
        // An attacking pawn stands one rank behind s relative to its own forward direction, so
        // white pawns are looked for on the rank below s and black pawns on the rank above.
        int pr = r + (byWhite ? -1 : 1);
        if (pr >= 0 && pr < 8) for (int df = -1; df <= 1; df += 2) {
            int pf = f + df; if (pf < 0 || pf > 7) continue;
            if (sq[pr * 8 + pf] == (byWhite ? P : -P)) return true;
        }
        // N8 and K8 each hold eight (file, rank) offset pairs, so one loop checks knight and king
        // attackers together.
        for (int i = 0; i < 8; i++) { // knights + king
            int nf = f + N8[2 * i], nr = r + N8[2 * i + 1];
            if (nf >= 0 && nf < 8 && nr >= 0 && nr < 8 && sq[nr * 8 + nf] == (byWhite ? N : -N)) return true;
            nf = f + K8[2 * i]; nr = r + K8[2 * i + 1];
            if (nf >= 0 && nf < 8 && nr >= 0 && nr < 8 && sq[nr * 8 + nf] == (byWhite ? K : -K)) return true;
        }
        for (int d = 0; d < 8; d++) { // sliders
            int df = RAY8[2 * d], dr = RAY8[2 * d + 1];
            int nf = f + df, nr = r + dr;
            while (nf >= 0 && nf < 8 && nr >= 0 && nr < 8) {
                int p = sq[nr * 8 + nf];
                if (p != 0) {
                    if ((p > 0) == byWhite) {
                        int t = Math.abs(p);
                        // Directions 0-3 are orthogonal (rook lines) and 4-7 are diagonal (bishop
                        // lines), and a queen matches either kind; the first occupied square ends
                        // the ray whatever its colour.
                        if (t == Q || (d < 4 ? t == R : t == B)) return true;
                    }
                    break;
                }
                nf += df; nr += dr;
            }
        }
        return false;
    }

    private static final int[] N8 = {1, 2, 2, 1, 2, -1, 1, -2, -1, -2, -2, -1, -2, 1, -1, 2};
    private static final int[] K8 = {1, 0, -1, 0, 0, 1, 0, -1, 1, 1, 1, -1, -1, 1, -1, -1};
    /**
     * Sliding rays reuse the king offsets, which list the four orthogonal steps before the four
     * diagonal ones.
     */
    private static final int[] RAY8 = K8;

    public int kingSquare(boolean w) {
        for (int s = 0; s < 64; s++) if (sq[s] == (w ? K : -K)) return s;
        return -1;
    }

    public boolean inCheck(boolean w) {
        int k = kingSquare(w);
        // With no king of that colour on the board, kingSquare returns -1 and the side is reported
        // as not in check.
        return k >= 0 && attacked(k, !w);
    }

    // ---------- move generation ----------

    private static final class Buf { final int[] a = new int[256]; int n; void add(int m) { a[n++] = m; } }

    private void pseudo(Buf out) {
        for (int s = 0; s < 64; s++) {
            int p = sq[s];
            if (p == 0 || (p > 0) != white) continue;
            int t = Math.abs(p), f = s & 7, r = s >> 3;
            if (t == P) {
                int dir = white ? 1 : -1, nr = r + dir;
                int one = nr * 8 + f;
                if (sq[one] == 0) {
                    pawnMove(out, s, one, nr);
                    // The double step is tried only when the single-step square is empty, and only
                    // from the starting rank (1 for white, 6 for black).
                    int two = (r + 2 * dir) * 8 + f;
                    if (r == (white ? 1 : 6) && sq[two] == 0) out.add(move(s, two, 0));
                }
                for (int df = -1; df <= 1; df += 2) {
                    int nf = f + df; if (nf < 0 || nf > 7) continue;
                    int to = nr * 8 + nf, q = sq[to];
                    // A diagonal pawn move is either a capture of an enemy piece or an en-passant
                    // move onto the empty ep square.
                    if ((q != 0 && (q > 0) != white) || (q == 0 && to == ep)) pawnMove(out, s, to, nr);
                }
            } else if (t == N || t == K) {
                for (int i = 0; i < 8; i++) {
                    int nf = f + (t == N ? N8[2 * i] : K8[2 * i]), nr = r + (t == N ? N8[2 * i + 1] : K8[2 * i + 1]);
                    if (nf < 0 || nf > 7 || nr < 0 || nr > 7) continue;
                    int to = nr * 8 + nf, q = sq[to];
                    if (q == 0 || (q > 0) != white) out.add(move(s, to, 0));
                }
                if (t == K) castling(out);
            } else {
                // Bishops use directions 4-7, rooks use 0-3 and queens use all of 0-7.
                int d0 = t == B ? 4 : 0, d1 = t == R ? 4 : 8;
                for (int d = d0; d < d1; d++) {
                    int df = RAY8[2 * d], dr = RAY8[2 * d + 1];
                    int nf = f + df, nr = r + dr;
                    while (nf >= 0 && nf < 8 && nr >= 0 && nr < 8) {
                        int to = nr * 8 + nf, q = sq[to];
                        if (q == 0) out.add(move(s, to, 0));
                        else { if ((q > 0) != white) out.add(move(s, to, 0)); break; }
                        nf += df; nr += dr;
                    }
                }
            }
        }
    }

    private void pawnMove(Buf out, int from, int to, int nr) {
        // A pawn reaching the last rank emits one move per promotion type, from Q (5) down to N
        // (2).
        if (nr == (white ? 7 : 0)) for (int t = Q; t >= N; t--) out.add(move(from, to, t));
        else out.add(move(from, to, 0));
    }

    private void castling(Buf out) {
        int base = white ? 0 : 56;
        if (sq[base + 4] != (white ? K : -K)) return;
        boolean enemy = !white;
        // Castling bits are 1 for white king side, 2 for white queen side, 4 for black king side
        // and 8 for black queen side, matching the FEN letters K, Q, k and q.
        int ks = white ? 1 : 4, qs = white ? 2 : 8;
        if ((castle & ks) != 0 && sq[base + 5] == 0 && sq[base + 6] == 0
                && !attacked(base + 4, enemy) && !attacked(base + 5, enemy) && !attacked(base + 6, enemy))
            out.add(move(base + 4, base + 6, 0));
        // Queen-side castling also needs the b square empty, but it checks attacks only on e, d
        // and c, the squares the king crosses.
        if ((castle & qs) != 0 && sq[base + 1] == 0 && sq[base + 2] == 0 && sq[base + 3] == 0
                && !attacked(base + 4, enemy) && !attacked(base + 3, enemy) && !attacked(base + 2, enemy))
            out.add(move(base + 4, base + 2, 0));
    }

    public void apply(int m) {
        int from = from(m), to = to(m), promo = promo(m);
        int p = sq[from], t = Math.abs(p);
        boolean capture = sq[to] != 0;
        // A pawn landing on the empty ep square captures en passant, and the captured pawn sits
        // one rank behind the landing square; for example, white moving to d6 (43) clears d5 (35).
        if (t == P && to == ep && sq[to] == 0) { sq[white ? to - 8 : to + 8] = 0; capture = true; }
        if (t == K && Math.abs(to - from) == 2) { // castle: move the rook
            // A two-file king move is castling. King side moves the rook from to+1 to to-1 (white
            // h1 7 to f1 5), and queen side from to-2 to to+1 (a1 0 to d1 3).
            if (to > from) { sq[to - 1] = sq[to + 1]; sq[to + 1] = 0; }
            else { sq[to + 1] = sq[to - 2]; sq[to - 2] = 0; }
        }
        sq[to] = p; sq[from] = 0;
        // This runs before white flips, so the promoted piece gets the mover's sign.
        if (promo != 0) sq[to] = white ? promo : -promo;
        // A move from or onto any king or rook home square clears the matching rights, which also
        // covers a rook captured at home; for example, MASK[0] = 0b1101 clears only bit 2, white's
        // queen side.
        castle &= MASK[from] & MASK[to];
        // After a double pawn step the ep square is the skipped midpoint: e2 (12) to e4 (28) gives
        // 20, which is e3.
        ep = (t == P && Math.abs(to - from) == 16) ? (from + to) / 2 : -1;
        half = (t == P || capture) ? 0 : half + 1;
        // The full-move number rises after black moves, so this check must come before the side
        // flips.
        if (!white) full++;
        white = !white;
    }

    // castling rights kept when a move touches a king or rook home square
    private static final int[] MASK = new int[64];
    static { Arrays.fill(MASK, 0b1111); MASK[4] = 0b1100; MASK[0] = 0b1101; MASK[7] = 0b1110;
        MASK[60] = 0b0011; MASK[56] = 0b0111; MASK[63] = 0b1011; }

    public int[] legalMoves() {
        Buf buf = new Buf();
        pseudo(buf);
        int[] res = new int[buf.n];
        int n = 0;
        for (int i = 0; i < buf.n; i++) {
            ChessBoard c = copy(); c.apply(buf.a[i]);
            // After apply the side to move has flipped, so !c.white is the side that just moved;
            // the move is kept only if that side's king is not attacked.
            if (!c.inCheck(!c.white)) res[n++] = buf.a[i];
        }
        return Arrays.copyOf(res, n);
    }

    public Status status() {
        // Having no legal moves is checked first, so checkmate or stalemate takes precedence over
        // a half-move clock of 100 or more.
        if (legalMoves().length == 0) return inCheck(white) ? Status.CHECKMATE : Status.STALEMATE;
        if (half >= 100) return Status.FIFTY;
        if (insufficientMaterial()) return Status.MATERIAL;
        return Status.ONGOING;
    }

    private boolean insufficientMaterial() {
        int minors = 0;
        for (int p : sq) {
            int t = Math.abs(p);
            if (t == P || t == R || t == Q) return false;
            if (t == N || t == B) minors++;
        }
        // Only kings plus at most one knight or bishop count as insufficient; any pawn, rook or
        // queen, or two minors, keeps the game going.
        return minors <= 1;
    }

    // ---------- FEN ----------

    public String toFen() {
        StringBuilder sb = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            int empty = 0;
            for (int f = 0; f < 8; f++) {
                int p = sq[r * 8 + f];
                if (p == 0) empty++;
                else {
                    if (empty > 0) { sb.append(empty); empty = 0; }
                    char c = "pnbrqk".charAt(Math.abs(p) - 1);
                    sb.append(p > 0 ? Character.toUpperCase(c) : c);
                }
            }
            if (empty > 0) sb.append(empty);
            if (r > 0) sb.append('/');
        }
        sb.append(white ? " w " : " b ");
        if (castle == 0) sb.append('-');
        else {
            if ((castle & 1) != 0) sb.append('K');
            if ((castle & 2) != 0) sb.append('Q');
            if ((castle & 4) != 0) sb.append('k');
            if ((castle & 8) != 0) sb.append('q');
        }
        // The ep square is written as a file letter then a rank digit, so square 20 becomes e3.
        sb.append(' ').append(ep < 0 ? "-" : "" + (char) ('a' + (ep & 7)) + (char) ('1' + (ep >> 3)));
        sb.append(' ').append(half).append(' ').append(full);
        return sb.toString();
    }

    public static ChessBoard fromFen(String fen) {
        // All six space-separated fields are read, so a shorter string throws an index exception,
        // and digits in the placement skip that many empty files.
        String[] p = fen.split(" ");
        ChessBoard b = new ChessBoard();
        int r = 7, f = 0;
        for (char c : p[0].toCharArray()) {
            if (c == '/') { r--; f = 0; }
            else if (Character.isDigit(c)) f += c - '0';
            else { int t = "pnbrqk".indexOf(Character.toLowerCase(c)) + 1; b.sq[r * 8 + f] = Character.isUpperCase(c) ? t : -t; f++; }
        }
        b.white = p[1].equals("w");
        b.castle = 0;
        for (char c : p[2].toCharArray()) {
            if (c == 'K') b.castle |= 1; else if (c == 'Q') b.castle |= 2; else if (c == 'k') b.castle |= 4; else if (c == 'q') b.castle |= 8;
        }
        // The square index is file + 8 * rank, so e3 becomes 4 + 2*8 = 20.
        b.ep = p[3].equals("-") ? -1 : (p[3].charAt(0) - 'a') + (p[3].charAt(1) - '1') * 8;
        b.half = Integer.parseInt(p[4]);
        b.full = Integer.parseInt(p[5]);
        return b;
    }

    /** FEN without the move counters. */
    public String positionKey() {
        String fen = toFen();
        int idx = 0;
        // The loop stops just past the fourth space, so the key keeps the placement, side,
        // castling and ep fields and drops both counters.
        for (int i = 0; i < 4; i++) idx = fen.indexOf(' ', idx) + 1;
        return fen.substring(0, idx - 1);
    }
}
