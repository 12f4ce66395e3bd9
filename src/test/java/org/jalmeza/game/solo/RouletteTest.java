/*
 * Drives the roulette screen end to end through the Console harness. open logs a player in with a
 * chosen balance and walks the Master Token menus to the table. The tests then click chips and
 * Spin and read the printed lines. balance and num pull numbers out of the payloads, so the stake
 * taken at the spin, the payout from RouletteTable.payout and the credit on the wheel's hundredth
 * tick can each be checked.
 */
package org.jalmeza.game.solo;

import static org.jalmeza.game.roulette.RouletteTable.NUMBER;
import static org.jalmeza.game.roulette.RouletteTable.RED;
import static org.jalmeza.game.roulette.RouletteTable.payout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class RouletteTest {

    static Console open(String tokens) {
        Console c = new Console();
        c.run("net on", "login Alex", "/gametokens set @s " + tokens, "give game:master_token",
                "hold game:master_token", "use", "click \"Casino\"", "click \"Roulette\"", "click \"Play\"", "tick");
        return c;
    }

    /**
     * Keeps the last balance any line reports, so the newest sync wins; -1 means no line held a
     * balance sync, which the tests use to show that nothing was paid yet.
     */
    static long balance(List<String> out) {
        long b = -1;
        for (String l : out) {
            Matcher m = Pattern.compile("SyncBalancePayload\\[balance=(\\d+)").matcher(l);
            if (m.find()) b = Long.parseLong(m.group(1));
        }
        return b;
    }

    static long num(List<String> out, String key) {
        String spin = Console.line(out, "SoloSyncPayload[game=roulette");
        assertNotNull(spin, String.join("\n", out));
        // The key must follow { or , so asking for n does not match the tail of win:, where the n
        // follows an i.
        Matcher m = Pattern.compile("[{,]" + key + ":(-?\\d+)").matcher(spin);
        assertTrue(m.find(), key + " in " + spin);
        return Long.parseLong(m.group(1));
    }

    /** 10 on red and 20 on 17, spun: the lines of the spin. */
    static List<String> spinRedAnd17(Console c) {
        return c.run("click \"Red\"", "click \"17\"", "click \"17\"", "click \"Spin\"", "tick");
    }

    @Test
    void chipsOnRedAndANumberAreHeldAndSettledAfterTheWheelsHundredTicks() {
        Console c = open("1000");
        long before = 1000, win;
        int n;
        List<String> out;
        do { // until a spin wins, so the payout shows when it lands
            out = spinRedAnd17(c);
            n = (int) num(out, "n");
            assertEquals(30, num(out, "bet"));
            win = payout(RED, 0, 10, n) + payout(NUMBER, 17, 20, n);
            assertEquals(win, num(out, "win"));
            assertEquals(before - 30, balance(out));
            // The spin's own tick plus these 98 make 99, so the balance must still be untouched;
            // the next tick is the hundredth.
            assertEquals(-1, balance(c.run("tick 98")));
            before -= 30;
        } while (win == 0 && balance(c.run("tick")) == -1);
        assertEquals(before + win, balance(c.run("tick")));

        out = c.run("screen");
        assertNotNull(Console.line(out, "\"The ball landed on " + n + " ("), String.join("\n", out));
        assertNotNull(Console.line(out, "\"Total bet: 0\""));
        assertNotNull(Console.line(c.run("click \"Repeat\"", "screen"), "\"Total bet: 30\""));
        assertNotNull(Console.line(c.run("click \"Clear\"", "screen"), "\"Total bet: 0\""));
        out = c.run("click \"Repeat\"", "click \"Spin\"", "tick 100");
        int second = (int) num(out, "n");
        out = c.run("screen");
        // the history strip, newest first, on the line of "Last:"
        String last = Console.line(out, "\"Last:\"");
        // Screen lines read text x,y followed by the string; the strip sits one row under the
        // Last: label, at y + 1.
        int y = Integer.parseInt(last.replaceAll("text \\d+,(\\d+) .*", "$1"));
        List<String> strip = out.stream().filter(l -> l.matches("text \\d+," + (y + 1) + " \"\\d+\" .*")).toList();
        assertTrue(strip.size() >= 2, String.join("\n", out));
        assertTrue(strip.get(0).contains("\"" + second + "\"") && strip.get(1).contains("\"" + n + "\""));
    }

    @Test
    void aBetOverTheBalanceIsRefusedOnTheScreen() {
        Console c = open("40");
        List<String> out = c.run("click \"50\"", "click \"Red\"", "click \"Spin\"", "tick", "screen");
        assertNotNull(Console.line(out, "\"You don't have enough tokens.\""));
        // The refusal stays on the screen: no roulette action is sent.
        assertNull(Console.line(out, "SoloActionPayload[game=roulette"));
    }

    @Test
    void aPendingSpinIsPaidAtShutdownAndItsStakeRefundedAfterACrash() {
        Console c = open("1000");
        List<String> out = spinRedAnd17(c);
        long win = num(out, "win");
        // A normal restart ten ticks into the spin still pays it: 1000 - 30 + win.
        assertEquals(970 + win, balance(c.run("tick 10", "restart", "login Alex")));

        c.run("use", "click \"Casino\"", "click \"Roulette\"", "click \"Play\"", "tick");
        out = spinRedAnd17(c);
        assertEquals(940 + win, balance(out));
        // After the save, the crash restart gives back the second spin's 30-token stake, so the
        // balance returns to 970 + win.
        assertEquals(970 + win, balance(c.run("save", "restart crash", "login Alex")));
    }
}
