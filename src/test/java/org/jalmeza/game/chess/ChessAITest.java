/*
 * Checks that the chess bot returns a legal move at each level and takes a mate in one when it is
 * there.
 */
package org.jalmeza.game.chess;

import static org.jalmeza.game.chess.ChessBoardTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChessAITest {
    @Test
    void picksLegalMovesAndFindsMate() {
        ChessBoard b = ChessBoard.initial();
        // Each level moves in the same running game, so the levels alternate between the two
        // sides.
        for (int level = 0; level <= 3; level++) {
            int m = ChessAI.pick(b, level);
            assertTrue(legal(b, m));
            b.apply(m);
        }
        // back-rank mate in one
        ChessBoard mate = ChessBoard.fromFen("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1");
        assertEquals(mv("a1", "a8"), ChessAI.pick(mate, 2));
        // With black stalemated there is no legal move, and the bot returns 0.
        assertEquals(0, ChessAI.pick(ChessBoard.fromFen("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1"), 2));
    }
}
