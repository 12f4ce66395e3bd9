/*
 * Plays Chinese Checkers tables through the simulated Console, using the Tables helpers to open
 * tables and check output lines. Pegs are picked and moved by clicking screen coordinates computed
 * from the star's cell grid. One test plays one move against a bot and then withdraws. The other
 * fills six seats with two players and four bots and follows the turn order round them.
 */
package org.jalmeza.game.session;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

/** Cells are clicked at 250 + 7 * x, 96 + 12 * y of the star's cell grid. */
class CheckersTest {

    @Test
    void aPegMovesByClicksTheBotAnswersAndAResignLoses() {
        Console c = Tables.players("Alex");
        Tables.table(c, "Chinese Checkers", null, 100, "click \"Against a bot\"");
        c.run("net on");
        // the back peg at (-3, 13) steps to (-4, 12)
        Tables.has(c.run("click 229 252", "click 222 240"), "GameActionPayload[kind=4, game=, target=, a=111, b=102");
        Tables.has(c.run("screen"), "BOT 1's turn");
        // Twenty-four ticks give the bot time to reply and hand the turn back.
        Tables.has(c.run("tick 24", "screen"), "Your turn");
        // The header's Withdraw opens a confirmation, and the click at 297, 223 confirms it.
        List<String> out = c.run("click \"Withdraw\"", "click 297 223", "tick", "screen");
        Tables.has(out, "[chat Alex] Chinese Checkers: you lost 100 tokens.");
        Tables.has(out, "\"Defeat\"");
    }

    @Test
    void sixSeatsGoRoundTwoPlayersAndFourBots() {
        Console c = Tables.players("Alex", "Sam");
        Tables.table(c, "Chinese Checkers", "Sam", 10, "click \"<\"");
        c.run("as Sam", "use");
        Tables.has(c.run("screen"), "Seats: 6");
        c.run("click \"Accept\"", "as Alex", "use", "click 229 252", "click 222 240");
        // Sam's pegs start in the left corner; the one at (-9, 9) steps right
        c.run("as Sam", "use", "click 187 204", "click 201 204");
        List<String> out = c.run("screen");
        Tables.has(out, "BOT 4");
        Tables.has(out, "BOT 1's turn");
        // After 95 ticks the bots' turns have run on to BOT 4, and one more tick brings the turn
        // back to the first human seat.
        Tables.has(c.run("tick 95", "screen"), "BOT 4's turn");
        Tables.has(c.run("tick 1", "screen"), "Alex's turn");
    }
}
