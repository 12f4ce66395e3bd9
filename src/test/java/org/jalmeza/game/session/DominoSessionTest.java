/*
 * Tests dominoes in two ways. The first plays full games against a bot through the simulated
 * Console, reading the game state from the last SyncStatePayload line with regexes and working out
 * click positions from the title's location on the screen. The second drives DominoSession
 * directly with snapshot(), handleMove() and tick() on the server that PokerSessionTest's setup
 * creates, checking the bot's delay, the moves it refuses, the activity time and how the winner is
 * settled.
 */
package org.jalmeza.game.session;

import static org.jalmeza.game.Console.line;
import static org.jalmeza.game.session.PokerSessionTest.at;
import static org.jalmeza.game.session.PokerSessionTest.seat;
import static org.jalmeza.game.session.PokerSessionTest.server;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;

import org.jalmeza.game.Console;
import org.jalmeza.game.domino.DominoGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DominoSessionTest {

    /**
     * Reuses the poker setup so that the shared static server is ready before any session call.
     */
    @BeforeAll
    static void server(@TempDir java.nio.file.Path dir) {
        PokerSessionTest.server(dir);
    }

    /** The session tag of the last state sync among the lines, else {@code tag}. */
    static String tag(List<String> out, String tag) {
        // Later lines overwrite earlier ones, so the last sync wins; with none, the state passed
        // in comes back unchanged.
        for (String l : out) if (l.contains("SyncStatePayload[session={game:\"domino\"")) tag = l;
        return tag;
    }

    static int[] ints(String tag, String key) {
        // The [{,] before the key keeps it from matching the tail of a longer key; the pattern
        // reads an int array written as key:[I;a,b,...] and gives an empty array for [I;].
        Matcher m = Pattern.compile("[{,]" + key + ":\\[I;([^\\]]*)]").matcher(tag);
        assertTrue(m.find(), key);
        return m.group(1).isEmpty() ? new int[0] : Arrays.stream(m.group(1).split(",")).mapToInt(Integer::parseInt).toArray();
    }

    static int num(String tag, String key) {
        // Uses the same key rule as ints() and allows a minus sign.
        Matcher m = Pattern.compile("[{,]" + key + ":(-?\\d+)").matcher(tag);
        assertTrue(m.find(), key);
        return Integer.parseInt(m.group(1));
    }

    /** Middle of a line's bounds ("button \"L\" X,Y WxH"). */
    static String centre(String button) {
        int[] p = at(button);
        // Eight pixels in from the line's top-left corner lands inside the button.
        return "click " + (p[0] + 8) + " " + (p[1] + 8);
    }

    @Test
    void dominoAgainstABotToTheResultPlayingBothEnds() {
        boolean[] ends = new boolean[2];
        // Whether a tile fits both ends depends on the deal, so up to eight games are played until
        // each end has been chosen once.
        for (int game = 0; game < 8 && !(ends[0] && ends[1]); game++) {
            Console c = PokerSessionTest.table("Minigames", "Dominoes", 1, "click 201 151", "click 201 151");
            String tag = tag(c.run("use"), null); // the Master Token reopens the table with its state
            int[] title = at(c.run("screen").stream().filter(l -> l.matches("text .* \"Dominoes\" .*")).findFirst().orElseThrow());
            // The hand row is placed from the title: 10 pixels left of it and 187 below its text
            // row.
            int left = title[0] - 10, handTop = title[1] - 8 + 195;
            List<String> s = c.run("screen");
            // The 400-screen cap keeps a game from looping forever if it never reaches the result
            // screen.
            for (int i = 0; i < 400 && line(s, "Back to menu") == null; i++, s = c.run("screen")) {
                // Not this seat's turn: ten ticks let the bot move.
                if (num(tag, "turn") != num(tag, "me")) {
                    tag = tag(c.run("tick 10"), tag);
                    continue;
                }
                int[] hand = ints(tag, "hand");
                Arrays.sort(hand);
                int el = num(tag, "el"), er = num(tag, "er"), pick = -1;
                // The last fitting tile of the sorted hand is chosen.
                for (int k = 0; k < hand.length; k++) if (DominoGame.has(hand[k], el) || DominoGame.has(hand[k], er)) pick = k;
                if (pick < 0) { // nothing fits: draw, or pass once the pool is empty
                    // Draw while the pool holds tiles, Pass once it is empty.
                    String b = line(s, num(tag, "pool") > 0 ? "button \"Draw (" : "button \"Pass\"");
                    tag = tag(c.run(centre(b), "tick 1"), tag);
                    continue;
                }
                // Tiles are 22 wide and spaced step apart, min(25, 394 / (n - 1)), centred in 440
                // pixels: with 7 tiles, step 25, the row spans 172, starts 134 in, and tile 2 is
                // clicked at left + 134 + 50 + 10.
                int n = hand.length, step = n <= 1 ? 0 : Math.min(25, 394 / (n - 1));
                String click = "click " + (left + (440 - (22 + step * (n - 1))) / 2 + pick * step + 10) + " " + (handTop + 20);
                // A tile that fits both ends shows < and > markers to choose where it goes.
                if (DominoGame.has(hand[pick], el) && DominoGame.has(hand[pick], er)) { // fits both: pick an end
                    int end = ends[0] ? 1 : 0; // the left end first, then the right
                    int[] mark = at(line(c.run(click, "screen"), end == 0 ? "\"<\"" : "\">\""));
                    click = "click " + (mark[0] + (end == 0 ? 6 : 0)) + " " + (mark[1] + 4);
                    ends[end] = true;
                    tag = tag(c.run(click, "tick 1"), tag);
                    int t = hand[pick], pip = end == 0 ? el : er;
                    // The chosen end now shows the tile's other pip.
                    assertEquals(DominoGame.lo(t) == pip ? DominoGame.hi(t) : DominoGame.lo(t), num(tag, end == 0 ? "el" : "er"));
                    continue;
                }
                tag = tag(c.run(click, "tick 1"), tag);
            }
            // A win gains 100 and a defeat loses 100; anything else counts as a draw.
            int net = line(s, "Victory!") != null ? 100 : line(s, "Defeat") != null ? -100 : 0;
            assertTrue(line(s, "A player played all their tiles") != null || line(s, "Blocked") != null);
            // Adding 0 tokens forces a balance sync, which should read 500 plus the net.
            c.expect("SyncBalancePayload[balance=" + (500 + net), "/gametokens add @s 0");
        }
        assertTrue(ends[0] && ends[1]);
    }

    /** Seat 0 plays a tile that fits, else draws, else passes. */
    static void move(DominoSession s, long now) {
        CompoundTag t = s.snapshot(0, now);
        // a is 0 to play, 1 to draw while the pool has tiles, and 2 to pass.
        int el = t.getInt("el"), er = t.getInt("er"), a = t.getInt("pool") > 0 ? 1 : 2, tile = 0, end = 0;
        for (int x : t.getIntArray("hand")) {
            if (DominoGame.has(x, el) || DominoGame.has(x, er)) {
                a = 0;
                tile = x;
                // A tile that fits both ends goes on the left end.
                end = DominoGame.has(x, el) ? 0 : 1;
            }
        }
        s.handleMove(server, 0, a, tile, end, now);
    }

    @Test
    void botsMoveAfterTheirBeatAndTheEndOfTheRoundSettlesTheWinner() {
        DominoSession s = seat(new DominoSession(100, true, 0, 2), 1);
        long now = 0;
        CompoundTag t = s.snapshot(0, 0);
        // Starting with an empty hand-off: a pass while the pool still holds tiles is ignored, so
        // lastActivity keeps its start value of 0.
        if (t.getInt("turn") == 0) { // a pass while the pool still holds tiles is refused
            s.handleMove(server, 0, 2, 0, 0, 5);
            assertEquals(0, s.lastActivity);
        }
        while (!s.ended) {
            t = s.snapshot(0, now);
            // The hp fields appear only once the round has ended.
            assertFalse(t.contains("hp0"));
            if (t.getInt("turn") == 1) {
                // The bot moves 30 ticks after the last move: at 29 the snapshot is unchanged, at
                // 30 it has played.
                s.tick(server, now + 29);
                assertEquals(t.toString(), s.snapshot(0, now).toString());
                s.tick(server, now += 30);
                continue;
            }
            move(s, ++now);
            // Each accepted move stamps its time into lastActivity.
            assertEquals(now, s.lastActivity);
        }
        t = s.snapshot(0, now);
        int hp0 = t.getInt("hp0"), hp1 = t.getInt("hp1");
        // When a hand is emptied, winner code 0 means seat 0's hand count is 0 and 2 means it
        // isn't; when the game is blocked, the lower pip total wins and a tie gives -1.
        int winner = s.reason.equals("domino_out") ? (t.getInt("hc0") == 0 ? 0 : 2)
                : hp0 < hp1 ? 0 : hp1 < hp0 ? 2 : -1;
        assertEquals(winner, s.winner);
        assertEquals(winner == 0 ? 100 : winner == 2 ? -100 : 0, s.net[0]);
    }
}
