/*
 * Tests Pong in two ways. Through the console, key presses and ticks drive a full match, and the
 * paddle position is read back from state-sync lines. Directly on a PongSession seated against a
 * bot, ticks run until the match ends, and the score, idle clock and settlement are checked. The
 * server is set up once through PokerSessionTest before any test runs.
 */
package org.jalmeza.game.session;

import static org.jalmeza.game.Console.line;
import static org.jalmeza.game.session.PokerSessionTest.seat;
import static org.jalmeza.game.session.PokerSessionTest.server;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PongSessionTest {

    /**
     * Reuses the poker tests' server setup with this class's temporary directory, so the
     * statically imported server is ready for every test.
     */
    @BeforeAll
    static void server(@TempDir java.nio.file.Path dir) {
        PokerSessionTest.server(dir);
    }

    /** Alex's paddle y in the last state sync among the lines. */
    static int paddle(List<String> out) {
        // reduce((a, b) -> b) keeps only the final pong sync line, and orElseThrow fails the test
        // when no sync was sent.
        String l = out.stream().filter(x -> x.contains("SyncStatePayload[session={game:\"pong\"")).reduce((a, b) -> b).orElseThrow();
        // Takes the first number after "p:[I;", the start of the int array, as the paddle y; the
        // pattern accepts a minus sign.
        return Integer.parseInt(l.replaceAll(".*,p:\\[I;(-?\\d+),.*", "$1"));
    }

    @Test
    void pongPaddleFollowsTheKeysAndTheMatchPlaysOutToAResult() {
        Console c = PokerSessionTest.table("Minigames", "Pong", 3);
        // One tick gives a baseline sync; holding W for 10 ticks must send a=1 and give a smaller
        // y.
        int y = paddle(c.run("tick 1"));
        List<String> out = c.run("press W", "tick 10");
        assertNotNull(line(out, "GameActionPayload[kind=4, game=, target=, a=1,"));
        assertTrue(paddle(out) < y);
        y = paddle(out);
        // Switching to DOWN must send a=2 and give a larger y; releasing then sends a=0.
        out = c.run("release W", "press DOWN", "tick 10");
        assertNotNull(line(out, "a=2,"));
        assertTrue(paddle(out) > y);
        assertNotNull(line(c.run("release DOWN", "tick 1"), "a=0,"));
        List<String> s = c.run("screen");
        // Ticks in blocks of 100 until the result screen shows Back to menu, for at most 100
        // blocks (10,000 ticks).
        for (int i = 0; i < 100 && line(s, "Back to menu") == null; i++) s = c.run("tick 100", "screen");
        assertNotNull(line(s, "A player reached 5 points"));
        // A screen showing Victory! must end with a balance of 600, and any other result with 400.
        c.expect("SyncBalancePayload[balance=" + (line(s, "Victory!") != null ? 600 : 400), "/gametokens add @s 0");
    }

    @Test
    void aPointRefreshesTheIdleClockAndTheFifthPointSettles() {
        PongSession s = seat(new PongSession(100, true, 0, 0), 1);
        // An action-1 move from seat 0 shows as 1 in element 15 of p before any tick.
        s.handleMove(server, 0, 1, 0, 0, 0);
        assertEquals(1, s.snapshot(0, 0).getIntArray("p")[15]);
        long last = 0;
        int points = 0;
        // A change in p[4] + p[5] marks a point. lastActivity must stay at the tick of the latest
        // point, so ticks without one leave it alone: points at ticks 40 and 95 keep it at 40
        // until tick 95.
        for (long now = 1; !s.ended; now++) {
            s.tick(server, now);
            int[] p = s.snapshot(0, now).getIntArray("p");
            if (p[4] + p[5] != points) {
                points = p[4] + p[5];
                last = now;
            }
            assertEquals(last, s.lastActivity);
        }
        int[] p = s.snapshot(0, 0).getIntArray("p");
        assertEquals("pong_score", s.reason);
        // p[4] at 5 means winner 0 and +100 for seat 0; otherwise winner is 2 and seat 0 loses
        // 100.
        assertEquals(p[4] == 5 ? 0 : 2, s.winner);
        assertEquals(p[4] == 5 ? 100 : -100, s.net[0]);
        // Once the match has ended, an action-2 move changes nothing: element 15 still reads 1.
        s.handleMove(server, 0, 2, 0, 0, 0);
        assertEquals(1, s.snapshot(0, 0).getIntArray("p")[15]);
    }
}
