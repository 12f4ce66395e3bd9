/*
 * Checks how tables end outside normal play: an idle timeout, a server shutdown and a crash with
 * the bets still in escrow. Each test opens a 100-token chess table through the Tables helpers and
 * reads the chat, the balance syncs and the result screen from the simulated Console.
 */
package org.jalmeza.game.session;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class HousekeepingTest {

    @Test
    void anIdleTableEndsAsADrawAfterIdleMinutesCountedFromTheLastMove() {
        Console c = Tables.configured("{\"idleMinutes\": 1}", "Alex");
        Tables.table(c, "Chess", null, 100, "click \"Against a bot\"");
        // The first 1000 ticks come before the move, so they don't count toward the idle time.
        c.run("tick 1000", Tables.square("e2", 0), Tables.square("e4", 0));
        // 1000 ticks since the move is under a minute at 20 ticks a second, and 1300 is over it.
        assertNull(Console.line(c.run("tick 1000"), "Chess:"));
        c.run("net on");
        List<String> out = c.run("tick 300", "screen");
        Tables.has(out, "[chat Alex] Chess: a draw, no tokens won or lost.");
        Tables.has(out, "SyncBalancePayload[balance=500");
        Tables.has(out, "\"Nobody moved in time\"");
    }

    @Test
    void aShutdownRefundsTheOpenTables() {
        Console c = Tables.players("Alex");
        Tables.table(c, "Chess", null, 100, "click \"Against a bot\"");
        // A clean restart closes the open table as a draw and returns the bet.
        Tables.has(c.run("restart"), "[chat Alex] Chess: a draw, no tokens won or lost.");
        Tables.has(c.run("net on", "login Alex"), "SyncBalancePayload[balance=500");
    }

    @Test
    void afterACrashTheBetsStillInEscrowAreRefundedOnStart() {
        Console c = Tables.players("Alex");
        Tables.table(c, "Chess", null, 100, "click \"Against a bot\"");
        // The save keeps the bet in escrow, and after the crash it is paid back at the next login
        // with the offline message.
        c.run("save", "restart crash", "net on");
        List<String> out = c.run("login Alex");
        Tables.has(out, "[chat Alex] You received 100 tokens won while you were offline.");
        Tables.has(out, "SyncBalancePayload[balance=500");
    }

    @Test
    void escrowRefundsEveryPlayerOfAnOpenTableAndNothingOfAFinishedOne() {
        Console c = Tables.players("Alex", "Sam", "Bob");
        Tables.table(c, "Chess", "Sam", 100);
        c.run("as Sam", "use", "click \"Accept\"", "as Bob");
        Tables.table(c, "Chess", null, 100, "click \"Against a bot\"");
        // The third player's withdrawal finishes that table before the crash, so its lost 100
        // stays lost, while both players of the open table get their bets back.
        c.run("click \"Withdraw\"", "click 299 226", "save", "restart crash", "net on");
        Tables.has(c.run("login Alex"), "SyncBalancePayload[balance=500");
        Tables.has(c.run("login Sam"), "SyncBalancePayload[balance=500");
        List<String> out = c.run("login Bob");
        assertNull(Console.line(out, "You received"));
        Tables.has(out, "SyncBalancePayload[balance=400");
    }
}
