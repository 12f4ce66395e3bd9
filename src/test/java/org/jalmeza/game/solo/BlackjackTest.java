/*
 * Tests solo blackjack played through the console. Hands are dealt, hit, doubled or stood from the
 * screen, and each result's payout and the token balance are checked against the bet. An open hand
 * holds its bet until a restart refunds it, and an idle hand stands by itself. Hand values are
 * checked directly through BlackjackManager.value. The static helpers find the last blackjack sync
 * and pull numbers and balances out of the lines by regex.
 */
package org.jalmeza.game.solo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class BlackjackTest {

    static Console open(String tokens) {
        Console c = new Console();
        // Sets the balance from the argument and opens the Blackjack play screen; the final tick
        // brings the first sync.
        c.run("net on", "login Alex", "/gametokens set @s " + tokens, "give game:master_token",
                "hold game:master_token", "use", "click \"Casino\"", "click \"Blackjack\"", "click \"Play\"", "tick");
        return c;
    }

    /** The last blackjack state the server sent in these lines. */
    static String state(List<String> out) {
        String s = null;
        // Scans every line so that the last sync wins; returns null when there is none.
        for (String l : out) if (l.contains("SoloSyncPayload[game=blackjack")) s = l;
        return s;
    }

    static long num(String line, String key) {
        // The key must follow { or , so that it cannot match the tail of a longer key.
        Matcher m = Pattern.compile("[{,]" + key + ":(-?\\d+)").matcher(line);
        assertTrue(m.find(), key + " in " + line);
        return Long.parseLong(m.group(1));
    }

    static long balance(List<String> out, long before) {
        // Keeps the last balance sync in the lines, or returns before when no sync came.
        long b = before;
        for (String l : out) {
            Matcher m = Pattern.compile("SyncBalancePayload\\[balance=(\\d+)").matcher(l);
            if (m.find()) b = Long.parseLong(m.group(1));
        }
        return b;
    }

    @Test
    void handsPlayedOnTheScreenPayTheirResultAndMoveTheBalanceByIt() {
        Console c = open("100000");
        long balance = 100000;
        Set<Long> results = new HashSet<>();
        boolean doubled = false;
        // Plays up to 3000 hands, stopping once all five result codes have appeared and one hand
        // has been doubled.
        for (int hand = 0; hand < 3000 && (results.size() < 5 || !doubled); hand++) {
            List<String> out = new ArrayList<>(c.run("click \"" + (hand == 0 ? "Deal" : "Deal again") + "\"", "tick"));
            String st = state(out);
            assertNotNull(st, String.join("\n", out));
            // Phase 1 is a hand still waiting for the player.
            while (num(st, "phase") == 1) {
                long pv = num(st, "pv");
                // Doubles once, on 11 or less when canDouble is set; otherwise hits below 17 and
                // stands from 17.
                String act = !doubled && pv <= 11 && st.contains("canDouble:1b") ? "Double" : pv < 17 ? "Hit" : "Stand";
                doubled |= act.equals("Double");
                out.addAll(c.run("click \"" + act + "\"", "tick"));
                st = state(out);
            }
            long bet = num(st, "bet"), payout = num(st, "payout"), result = num(st, "result");
            // Expected payout per result code: 4 pays the bet plus 3/2 of it, 1 pays twice the
            // bet, 3 returns the bet, and any other code pays 0. A bet of 100 with code 4 pays 100
            // + 150 = 250.
            long expected = result == 4 ? bet + bet * 3 / 2 : result == 1 ? 2 * bet : result == 3 ? bet : 0;
            assertEquals(expected, payout, st);
            assertEquals(payout - bet, num(st, "net"));
            long now = balance(out, balance);
            // The balance falls by the bet and rises by the payout: 100000 - 100 + 250 = 100150 in
            // that example.
            assertEquals(balance - bet + payout, now, st);
            balance = now;
            results.add(result);
        }
        assertEquals(Set.of(1L, 2L, 3L, 4L, 5L), results);
        assertTrue(doubled);
        assertNotNull(Console.line(c.run("screen"), "\"Deal again\" "));
    }

    /** Deals until a hand stays open (a natural settles at once); the lines of that deal. */
    static List<String> dealOpenHand(Console c) {
        List<String> out = c.run("click \"Deal\"", "tick");
        while (num(state(out), "phase") != 1) out = c.run("click \"Deal again\"", "tick");
        return out;
    }

    @Test
    void theBetIsHeldUntilShutdownRefundsItAndAnIdleHandStandsByItself() {
        Console c = open("50"); // the bet field starts at 100: over the balance, Deal stays shut
        List<String> out = c.run("screen", "click \"Deal\"", "tick");
        assertNotNull(Console.line(out, "\"Not enough tokens\""));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("button \"Deal\"") && l.endsWith("inactive")));
        // The refused deal must send no kind=4 action.
        assertNull(Console.line(out, "kind=4"));
        c.run("/gametokens set @s 1000");
        // -1 as the default makes a missing balance sync fail the check below.
        long held = balance(dealOpenHand(c), -1);
        assertTrue(held >= 0);
        // Restarting and logging in must give back the 100 that the open hand held.
        assertEquals(held + 100, balance(c.run("restart", "login Alex"), -1));

        c.run("use", "click \"Casino\"", "click \"Blackjack\"", "click \"Play\"", "tick");
        dealOpenHand(c);
        // An open hand sends no sync through 5990 idle ticks; within the next 20 it stands by
        // itself, reaching phase 2 with the dealer at 17 or more.
        assertNull(state(c.run("tick 5990")));
        String st = state(c.run("tick 20"));
        assertEquals(2, num(st, "phase"));
        assertTrue(num(st, "dv") >= 17, st);
    }

    @Test
    void handValuesCountAcesAsElevenUntilTheyWouldBust() {
        // rank = card % 13: 0..7 are 2..9, 8..11 ten to king, 12 the ace
        assertEquals(21, BlackjackManager.value(List.of(12, 11)));
        // Two aces count 11 + 1 = 12.
        assertEquals(12, BlackjackManager.value(List.of(12, 25)));
        assertEquals(21, BlackjackManager.value(List.of(12, 25, 7)));
        // Four aces (12, 25, 38, 51) and a 9 (7): one ace as 11 would make 23, so every ace counts
        // 1, giving 4 + 9 = 13.
        assertEquals(13, BlackjackManager.value(List.of(12, 25, 38, 51, 7)));
        // Ten, jack and 2 make 22, a bust with no ace to lower.
        assertEquals(22, BlackjackManager.value(List.of(8, 9, 0)));
        assertEquals(15, BlackjackManager.value(List.of(2, 12)));
        // A 4 plus an ace is 15; adding a ten drops the ace to 1, giving 4 + 1 + 10 = 15.
        assertEquals(15, BlackjackManager.value(List.of(2, 12, 8)));
    }
}
