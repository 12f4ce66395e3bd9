/*
 * Tests chess move generation and game status on boards built from the start position or from FEN.
 * Small helpers turn algebraic squares into indices and replay space-separated moves, asserting
 * each one is legal before it is applied. The tests cover pins, check, mate, stalemate, castling
 * rights, promotion, en passant, the draw rules and the repetition key.
 */
package org.jalmeza.game.chess;

import static org.jalmeza.game.chess.ChessBoard.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ChessBoardTest {
    /**
     * File letter plus eight times rank digit: "a1" is 0, "h8" is 63, and "e4" is 4 + 3 * 8 = 28.
     */
    static int sq(String s) {
        return (s.charAt(0) - 'a') + (s.charAt(1) - '1') * 8;
    }

    /**
     * A move with promotion field 0, which is what every non-promoting move uses here.
     */
    static int mv(String from, String to) {
        return move(sq(from), sq(to), 0);
    }

    static boolean legal(ChessBoard b, int m) {
        return Arrays.stream(b.legalMoves()).anyMatch(x -> x == m);
    }

    /** Plays "e2e4 e7e5 ..." asserting each move is legal. */
    static ChessBoard play(ChessBoard b, String moves) {
        // The assertion message names the failing move. Every string must be exactly four
        // characters.
        for (String m : moves.split(" ")) {
            int x = mv(m.substring(0, 2), m.substring(2, 4));
            assertTrue(legal(b, x), m);
            b.apply(x);
        }
        return b;
    }

    @Test
    void openingMovesAndPins() {
        ChessBoard b = ChessBoard.initial();
        // Sixteen pawn moves plus four knight moves.
        assertEquals(20, b.legalMoves().length);
        assertFalse(legal(b, mv("e2", "e5")));
        assertFalse(legal(b, mv("f1", "c4")));
        // a bishop pinned to its king may not move; a king may not step into check
        b = ChessBoard.fromFen("4k3/4r3/8/8/8/8/4B3/4K3 w - - 0 1");
        assertTrue(Arrays.stream(b.legalMoves()).noneMatch(m -> from(m) == sq("e2")));
        assertFalse(legal(b, mv("e1", "e2")));
        assertTrue(legal(b, mv("e1", "d1")));
    }

    @Test
    void checkMateAndStalemate() {
        ChessBoard b = play(ChessBoard.initial(), "f2f3 e7e5 g2g4");
        assertEquals(Status.ONGOING, b.status());
        play(b, "d8h4");
        // true asks about white, which the black queen on h4 is checking.
        assertTrue(b.inCheck(true));
        assertEquals(Status.CHECKMATE, b.status());
        b = ChessBoard.fromFen("4k3/8/8/8/8/8/P3r3/4K3 w - - 0 1"); // in check: only the king can answer
        assertTrue(b.inCheck(true));
        // The black rook on e2 covers the whole second rank, so d2 and f2 are out. The king is
        // left with d1, f1 and taking the rook on e2, and the pawn cannot help.
        assertEquals(3, b.legalMoves().length);
        assertTrue(Arrays.stream(b.legalMoves()).allMatch(m -> from(m) == sq("e1")));
        b = ChessBoard.fromFen("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
        // false asks about black, which has no move yet is not in check.
        assertFalse(b.inCheck(false));
        assertEquals(Status.STALEMATE, b.status());
    }

    @Test
    void castlingAndItsRefusals() {
        String base = "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1";
        ChessBoard b = ChessBoard.fromFen(base);
        assertTrue(legal(b, mv("e1", "g1")) && legal(b, mv("e1", "c1")));
        b.apply(mv("e1", "g1"));
        assertEquals(R, b.sq[sq("f1")]);
        assertEquals(0, b.sq[sq("h1")]);
        // Castling clears both of white's bits and leaves black's two upper bits.
        assertEquals(0b1100, b.castle);
        b = play(ChessBoard.fromFen(base), "e1c1");
        assertEquals(R, b.sq[sq("d1")]);
        assertEquals(0, b.sq[sq("a1")]);
        // through an attacked square, out of check, through a piece, after the rook moved
        b = ChessBoard.fromFen("r3kr2/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        assertFalse(legal(b, mv("e1", "g1")));
        assertTrue(legal(b, mv("e1", "c1")));
        // The rook on g1 gives check, so neither castle is allowed.
        b = ChessBoard.fromFen("r3k2r/8/8/8/8/8/8/R3K1rR w KQ - 0 1");
        assertFalse(legal(b, mv("e1", "g1")) || legal(b, mv("e1", "c1")));
        // The knight on b1 stands in the way on the queen's side.
        b = ChessBoard.fromFen("r3k2r/8/8/8/8/8/8/RN2K2R w KQ - 0 1");
        assertFalse(legal(b, mv("e1", "c1")));
        // The h-rook going out and back costs the king's-side right even though it ends up on h1
        // again.
        b = play(ChessBoard.fromFen(base), "h1h2 a8a7 h2h1 a7a8");
        assertFalse(legal(b, mv("e1", "g1")));
        assertTrue(legal(b, mv("e1", "c1")));
        b = play(ChessBoard.fromFen("r3k2r/8/8/8/8/6n1/8/R3K2R b KQkq - 0 1"), "g3h1"); // rook taken at home
        assertFalse(legal(b, mv("e1", "g1")));
        assertTrue(legal(b, mv("e1", "c1")));
    }

    @Test
    void promotionAndEnPassant() {
        ChessBoard b = ChessBoard.fromFen("8/P6k/8/8/8/8/8/K7 w - - 0 1");
        // a7 has only one target square, so the four moves are the four promotion choices.
        assertEquals(4, Arrays.stream(b.legalMoves()).filter(m -> from(m) == sq("a7")).count());
        // The third argument of move picks the promotion piece.
        b.apply(move(sq("a7"), sq("a8"), N));
        assertEquals(N, b.sq[sq("a8")]);
        b = play(ChessBoard.initial(), "e2e4 a7a6 e4e5 d7d5");
        // After the double step, ep holds the skipped square d6.
        assertEquals(sq("d6"), b.ep);
        play(b, "e5d6");
        // The captured pawn is taken from d5, not from the landing square.
        assertEquals(0, b.sq[sq("d5")]);
        assertEquals(P, b.sq[sq("d6")]);
        // Once another pair of moves has been played, the en passant capture is no longer allowed.
        b = play(ChessBoard.initial(), "e2e4 a7a6 e4e5 d7d5 h2h3 h7h6");
        assertFalse(legal(b, mv("e5", "d6")));
    }

    @Test
    void drawsByFiftyMovesMaterialAndRepetitionKey() {
        // The halfmove clock stands at 99: one more quiet rook move reaches 100 and draws, while a
        // pawn move resets the count.
        ChessBoard b = ChessBoard.fromFen("k7/8/8/8/8/8/P7/KR6 w - - 99 60");
        assertEquals(Status.ONGOING, b.status());
        assertEquals(Status.FIFTY, play(b.copy(), "b1b2").status());
        assertEquals(Status.ONGOING, play(b.copy(), "a2a3").status());
        assertEquals(Status.MATERIAL, ChessBoard.fromFen("k7/8/8/8/8/8/8/K7 w - - 0 1").status());
        assertEquals(Status.MATERIAL, ChessBoard.fromFen("k7/8/8/8/8/8/8/KN6 w - - 0 1").status());
        assertEquals(Status.ONGOING, ChessBoard.fromFen("k7/8/8/8/8/8/8/KNB5 w - - 0 1").status());
        ChessBoard start = ChessBoard.initial();
        // The knights return to a position whose halfmove count differs, yet the keys match, so
        // that count is not part of the key.
        assertEquals(start.positionKey(), play(ChessBoard.initial(), "g1f3 g8f6 f3g1 f6g8").positionKey());
        // The pieces return but both sides have lost their castling rights, and the key changes.
        assertNotEquals(start.positionKey(), play(ChessBoard.initial(), "e2e4 e7e5 e1e2 e8e7 e2e1 e7e8").positionKey());
    }
}
