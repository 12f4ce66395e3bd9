/*
 * Plays chess tables through the simulated Console: a checkmate between two players and its
 * settlement, a bot's reply followed by a withdrawal, a promotion chosen on the choice strip, and
 * a draw by repetition. Moves go through Tables.moves with coordinate notation, or through clicks
 * on squares from Tables.square. Bet settlement is read from the chat lines and the balance syncs
 * in the output.
 */
package org.jalmeza.game.session;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class ChessTest {

    @Test
    void playersMateByClicksAndTheBetsAreSettled() {
        Console c = Tables.players("Alex", "Sam");
        Tables.table(c, "Chess", "Sam", 50);
        c.run("as Sam", "use", "click \"Accept\"", "net on");
        // f3, e5, g4, Qh4 is the shortest mate, delivered by the invited player as Black.
        List<String> out = Tables.moves(c, "Alex", "Sam", "f2f3 e7e5 g2g4 d8h4");
        Tables.has(out, "[chat Alex] Chess: you lost 50 tokens.");
        Tables.has(out, "[chat Sam] Chess: you won 50 tokens!");
        // The winner's 500 grows by the 50 bet to 550.
        Tables.has(out, "[net to Sam] SyncBalancePayload[balance=550");
        Tables.has(out, "wins:1");
        // A tick is needed before the screen shows the result.
        out = c.run("tick", "screen");
        Tables.has(out, "\"Victory!\"");
        Tables.has(out, "\"Checkmate\"");
        Tables.has(out, "\"+50 tokens\"");
        Tables.has(out, "\"+50 XP\"");
        Tables.has(c.run("click \"Back to menu\"", "screen"), "screen GameMainScreen");
    }

    @Test
    void theBotRepliesFromTheTickAndAResignLoses() {
        Console c = Tables.players("Alex");
        Tables.table(c, "Chess", null, 100, "click \"Against a bot\"");
        c.run(Tables.square("e2", 0), Tables.square("e4", 0));
        Tables.has(c.run("screen"), "Rival's turn");
        c.run("net on");
        // Within 20 ticks the bot has moved, and the synced state shows turn 0 again.
        Tables.has(c.run("tick 20"), "turn:0");
        Tables.has(c.run("screen"), "Your turn");
        // the header's Withdraw opens the confirmation; its own Withdraw sits under the board
        List<String> out = c.run("click \"Withdraw\"", "click 299 226", "tick", "screen");
        Tables.has(out, "[chat Alex] Chess: you lost 100 tokens.");
        Tables.has(out, "\"You withdrew\"");
        // A withdrawal earns no XP line on the result screen.
        assertNull(Console.line(out, " XP\""));
    }

    @Test
    void aPawnPromotesToThePieceChosen() {
        Console c = Tables.players("Alex", "Sam");
        Tables.table(c, "Chess", "Sam", 10);
        c.run("as Sam", "use", "click \"Accept\"");
        // The a-pawn captures on b5, a6 and b7 and then takes the rook on a8, which opens the
        // promotion choice.
        Tables.moves(c, "Alex", "Sam", "a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6 b7a8");
        // the choice strip holds queen, rook, bishop, knight from x 210, 24 pixels each
        Tables.has(c.run("screen"), "blit game:textures/gui/chess/w_knight.png 282,170");
        c.run("net on");
        // A knight now stands on a8 ahead of the untouched queen side of Black's back rank.
        Tables.has(c.run("click 294 190"), "fen:\"N2qkbnr/");
    }

    @Test
    void aPositionSeenThreeTimesIsADraw() {
        Console c = Tables.players("Alex", "Sam");
        Tables.table(c, "Chess", "Sam", 10);
        c.run("as Sam", "use", "click \"Accept\"");
        // The knights going out and back return the start position a second time; after these
        // seven moves the third repetition is still one move away.
        List<String> out = Tables.moves(c, "Alex", "Sam", "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1");
        assertNull(Console.line(out, "a draw"));
        out = c.run("as Sam", "use", Tables.square("f6", 1), Tables.square("g8", 1));
        Tables.has(out, "[chat Sam] Chess: a draw");
        Tables.has(c.run("tick", "screen"), "Draw by threefold repetition");
        // A draw hands the bet back, so the balance returns to 500.
        assertNotNull(Console.line(c.run("net on", "as Alex"), "SyncBalancePayload[balance=500"));
    }
}
