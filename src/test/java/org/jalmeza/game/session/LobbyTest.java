/*
 * Checks the lobby: challenges and the invitation screen, tables against bots, the server's
 * refusals of bad challenges, the screens' checks on bet and game settings, and invitation expiry.
 * Every test drives the simulated Console as one player or another through the Tables helpers and
 * asserts on chat, actionbar, screen and network lines.
 */
package org.jalmeza.game.session;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class LobbyTest {

    @Test
    void aChallengeIsRejectedOrAcceptedOnTheInvitationScreen() {
        Console c = Tables.players("Alex", "Sam");
        // Tables.table returns the lines it produced, which include the invitation sent to the
        // challenged player.
        Tables.has(Tables.table(c, "Chess", "Sam", 50), "[chat Sam] Alex challenges you to Chess for 50 tokens");
        c.run("as Sam", "use");
        c.expect("Bet: 50 tokens", "screen");
        c.expect("[chat Alex] Sam rejected your challenge.", "click \"Reject\"");
        // After a tick the rejecting player is back on the main screen.
        c.expect("screen GameMainScreen", "tick", "screen");

        c.run("as Alex");
        Tables.table(c, "Chess", "Sam", 50);
        c.run("as Sam", "net on", "use");
        List<String> out = c.run("click \"Accept\"");
        assertNotNull(Console.line(out, "[chat Alex] Sam accepted your challenge."));
        // Accepting takes the 50 bet at once: 500 - 50 = 450.
        assertNotNull(Console.line(out, "[net to Sam] SyncBalancePayload[balance=450"));
        c.expect("screen ChessScreen", "screen");
        c.run("as Alex");
        // The challenger plays White.
        c.expect("You play White", "use", "screen");
    }

    @Test
    void tableAgainstBotsStartsWithTheChosenSeatsAndBet() {
        Console c = Tables.players("Alex");
        c.run("net on");
        // After Against a bot, two clicks on > raise the table to 4 seats, three of them bots.
        Tables.has(Tables.table(c, "Chinese Checkers", null, 80, "click \"Against a bot\"", "click \">\"", "click \">\""), "seats:4");
        List<String> out = c.run("screen");
        assertNotNull(Console.line(out, "screen CheckersScreen"));
        assertNotNull(Console.line(out, "BOT 3"));
        assertNotNull(Console.line(out, "Bet: 80"));
    }

    @Test
    void theServerRefusesBadChallengesWithTheirMessages() {
        Console c = Tables.players("Alex", "Sam", "Bob");
        Tables.has(Tables.table(c, "Chess", "Nobody", 10), "[actionbar Alex] That player is not online.");
        Tables.has(Tables.table(c, "Chess", "Alex", 10), "[actionbar Alex] You can't challenge yourself.");
        // Five tokens is less than the 10 bet.
        c.run("console /gametokens set Sam 5");
        Tables.has(Tables.table(c, "Chess", "Sam", 10), "[actionbar Alex] Sam doesn't have enough tokens for that bet.");
        c.run("as Bob");
        Tables.table(c, "Chess", null, 10, "click \"Against a bot\"");
        c.run("as Alex");
        Tables.has(Tables.table(c, "Chess", "Bob", 10), "[actionbar Alex] Bob is already in a game.");
        // The player already at a bot table reaches Start game through the menu, and the server
        // refuses it.
        c.run("as Bob", "use", "click \"Menu\"", "click \"Minigames\"", "click \"Play\"", "click \"Against a bot\"");
        c.expect("[actionbar Bob] You are already in a game.", "click \"Start game\"");
    }

    @Test
    void theScreensRefuseABetOverTheBalanceOrOutOfRangeAndADisabledGame() {
        Console c = Tables.configured("{\"enabledGames\": {\"checkers\": false}, \"minBet\": 20, \"maxBet\": 300}", "Alex");
        c.run("net on");
        // A bet of 600 is more than the 500 balance, so nothing is sent and Start game is
        // inactive.
        List<String> out = Tables.table(c, "Chess", null, 600, "click \"Against a bot\"");
        assertNull(Console.line(out, "GameActionPayload"));
        out = c.run("screen");
        assertNotNull(Console.line(out, "Not enough tokens"));
        assertTrue(Console.line(out, "button \"Start game\"").endsWith("inactive"));
        // A bet of 10 is below minBet 20, so nothing is sent and the range line turns to the
        // colour the assertion names.
        out = Tables.table(c, "Chess", null, 10, "click \"Against a bot\"");
        assertNull(Console.line(out, "GameActionPayload"));
        assertNotNull(Console.line(c.run("screen"), "Bet range: 20 - 300\" ffd13a3a"));
        // The game disabled in the config can't be played.
        c.run("use", "click \"Minigames\"", "click \"Chinese Checkers\"");
        out = c.run("screen");
        assertNotNull(Console.line(out, "Disabled on this server"));
        assertTrue(Console.line(out, "button \"Play\"").endsWith("inactive"));
    }

    @Test
    void anInvitationExpiresAfterInviteSeconds() {
        Console c = Tables.configured("{\"inviteSeconds\": 5}", "Alex", "Sam");
        Tables.table(c, "Chess", "Sam", 10);
        // Five seconds is 100 ticks: after 80 the invitation is still open, after 120 more it has
        // expired, and use no longer shows it.
        c.run("as Sam", "use", "tick 80");
        c.expect("screen GameInvitationScreen", "screen");
        c.run("tick 40");
        c.expect("screen GameMainScreen", "screen");
        c.expect("screen GameMainScreen", "use", "screen");
    }
}
