/*
 * Checks how table-game bets settle when played through the console. A winner who is offline is
 * paid at the next login, the bot seat's share follows botPayoutPercent, and the withdraw window
 * decides the game unless both players withdraw. Each test sets up players and a table with the
 * Tables helpers and looks for chat and balance lines in the output.
 */
package org.jalmeza.game.session;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class SettlementTest {

    @Test
    void aWinnerWhoIsOfflineIsPaidAtTheNextLogin() {
        Console c = Tables.players("Alex", "Sam");
        Tables.table(c, "Chess", "Sam", 100);
        // Sam accepts and logs out, then Alex withdraws and confirms with the click at 299,226, so
        // Alex loses once the window runs out.
        c.run("as Sam", "use", "click \"Accept\"", "logout", "as Alex", "use", "click \"Withdraw\"", "click 299 226");
        Tables.has(c.run("tick 200"), "[chat Alex] Chess: you lost 100 tokens.");
        c.run("net on");
        // Sam started at 500 and staked 100; the 200 paid at login gives 600.
        List<String> out = c.run("login Sam");
        Tables.has(out, "[chat Sam] You received 200 tokens won while you were offline.");
        Tables.has(out, "SyncBalancePayload[balance=600");
    }

    @Test
    void theBotSeatsShareOfThePotFollowsBotPayoutPercent() {
        // A 3-second window lets the settlement be reached within the 60 ticks run below.
        Console c = Tables.configured("{\"botPayoutPercent\": 50, \"withdrawWindowSeconds\": 3}", "Alex", "Sam");
        Tables.table(c, "Chinese Checkers", "Sam", 100, "click \">\"");
        c.run("as Sam", "use", "click \"Accept\"", "click \"Withdraw\"", "click 297 223", "as Alex", "net on");
        // Alex's 500 plus the 150 won gives the 650 balance checked next.
        List<String> out = c.run("tick 60");
        Tables.has(out, "[chat Alex] Chinese Checkers: you won 150 tokens!");
        Tables.has(out, "SyncBalancePayload[balance=650");
    }

    @Test
    void theWithdrawWindowLosesForTheWithdrawerUnlessTheRivalWithdrawsToo() {
        Console c = Tables.configured("{\"withdrawWindowSeconds\": 3}", "Alex", "Sam");
        Tables.table(c, "Chess", "Sam", 100);
        c.run("as Sam", "use", "click \"Accept\"", "as Alex", "use");
        Tables.has(c.run("click \"Withdraw\"", "click 299 226"), "[chat Sam] Alex is withdrawing from the game.");
        c.run("as Sam", "use");
        // With a 3-second window, tick 59 shows no result yet and the very next tick settles it.
        assertNull(Console.line(c.run("tick 59"), "Chess:"));
        List<String> out = c.run("tick", "screen");
        Tables.has(out, "[chat Sam] Chess: you won 100 tokens!");
        Tables.has(out, "\"Your rival withdrew\"");
        Tables.has(out, "\"+50 XP\"");

        c.run("click \"Back to menu\"");
        Tables.table(c, "Chess", "Alex", 100);
        c.run("as Alex", "use", "click \"Accept\"", "click \"Withdraw\"", "click 299 226", "as Sam", "use");
        // When both players withdraw, the game is a draw with no tokens moved and no XP line on
        // the screen.
        out = c.run("click \"Withdraw\"", "click 299 226", "tick", "screen");
        Tables.has(out, "[chat Sam] Chess: a draw, no tokens won or lost.");
        Tables.has(out, "\"Both players withdrew\"");
        assertNull(Console.line(out, " XP\""));
    }
}
