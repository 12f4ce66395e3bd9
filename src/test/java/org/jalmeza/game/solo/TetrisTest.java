/*
 * Plays Tetris runs through the screen and checks what the game reports for them. play reads the
 * run's seed from the first sync and keeps a local TetrisGame in step with every key and tick it
 * sends. It picks each placement by replaying the input history plus a candidate move with
 * TetrisReplay and rating the resulting board. The locally tracked score and lines then become the
 * expected values for the result, the profile info and the daily reward caps.
 */
package org.jalmeza.game.solo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalmeza.game.Console;
import org.jalmeza.game.tetris.TetrisGame;
import org.jalmeza.game.tetris.TetrisReplay;
import org.junit.jupiter.api.Test;

class TetrisTest {

    /**
     * The realtime flag is what the faster-than-real-time test turns off to get its run refused.
     */
    static Console open(boolean realtime) {
        Console c = new Console(realtime);
        c.run("net on", "login Alex", "give game:master_token", "hold game:master_token", "use",
                "click \"Minigames\"", "click \"Tetris\"", "click \"Play\"", "tick");
        return c;
    }

    static long num(String line, String key) {
        Matcher m = Pattern.compile("[{,]" + key + ":(-?\\d+)").matcher(line);
        assertTrue(m.find(), key + " in " + line);
        return Long.parseLong(m.group(1));
    }

    static String sync(List<String> out, String t) {
        String s = Console.line(out, "SoloSyncPayload[game=tetris, data={t:\"" + t + "\"");
        assertNotNull(s, String.join("\n", out));
        return s;
    }

    /** Board holes, height and roughness, weighed against the lines a placement clears. */
    static double rate(TetrisGame g) {
        // A finished game rates far below any live board, so a move that ends the run is picked
        // only when every candidate does.
        if (g.over) return -1e9;
        int holes = 0, height = 0, bump = 0, prev = -1;
        for (int x = 0; x < TetrisGame.W; x++) {
            int h = 0;
            for (int y = TetrisGame.H - 1; y >= 0; y--) {
                // Scanning from the floor up, the last filled cell met is the topmost, so h ends
                // as the column height: a top block at row H - 3 gives h = 3.
                if (g.board[y * TetrisGame.W + x] != 0) h = TetrisGame.H - y;
            }
            // Every empty cell below the column's top counts as a hole; an empty column, with h =
            // 0, adds none.
            for (int y = TetrisGame.H - h; y < TetrisGame.H; y++) if (g.board[y * TetrisGame.W + x] == 0) holes++;
            height += h;
            if (prev >= 0) bump += Math.abs(h - prev);
            prev = h;
        }
        // g.lines is the run's total so far, so earlier clears add the same amount to every
        // candidate and only the lines this placement clears tell candidates apart.
        return 76 * g.lines - 0.51 * height - 3.6 * holes - 0.18 * bump;
    }

    /**
     * Plays one run on the screen from Play to End, a piece a move: each piece is turned, moved and
     * dropped with keys, then {@code ticks} ticks pass. Stops once {@code lines} lines are cleared
     * and {@code points} scored. Returns the lines of the result; the run's score and lines as
     * played go into {@code score}.
     */
    static List<String> play(Console c, String button, int lines, int points, int ticks, long[] score) {
        long seed = num(sync(c.run("click \"" + button + "\"", "tick"), "seed"), "seed");
        TetrisGame me = new TetrisGame(seed);
        me.tick(); // the tick that brought the seed ran the game's first tick too
        List<int[]> ins = new ArrayList<>();
        while ((me.lines < lines || me.score < points) && !me.over) {
            int bestR = 0, bestDx = 0;
            double best = -1e18;
            // Four rotations times shifts of -5 to 5 give 44 candidates, each appended to the
            // history with every input stamped at the current tick.
            for (int r = 0; r < 4; r++) {
                for (int dx = -5; dx <= 5; dx++) {
                    List<int[]> cand = new ArrayList<>(ins);
                    for (int k = 0; k < r; k++) cand.add(new int[]{me.tickCount, TetrisGame.CW});
                    for (int k = 0; k < Math.abs(dx); k++) cand.add(new int[]{me.tickCount, dx < 0 ? TetrisGame.LEFT : TetrisGame.RIGHT});
                    cand.add(new int[]{me.tickCount, TetrisGame.HARD});
                    // Replaying to the current tick applies the candidate's inputs at that tick
                    // without advancing, so the rating sees the board just after the hard drop.
                    double v = rate(TetrisReplay.run(seed, cand, me.tickCount));
                    // Strictly greater keeps the first of equal ratings, so ties go to the fewest
                    // turns, then the leftmost shift.
                    if (v > best) { best = v; bestR = r; bestDx = dx; }
                }
            }
            List<String> words = new ArrayList<>();
            // Each chosen move is queued as a console key and also applied locally, so the two
            // games stay in step; UP turns clockwise and SPACE hard-drops.
            for (int k = 0; k < bestR; k++) { words.add("key UP"); press(me, ins, TetrisGame.CW); }
            for (int k = 0; k < Math.abs(bestDx); k++) {
                words.add(bestDx < 0 ? "key LEFT" : "key RIGHT");
                press(me, ins, bestDx < 0 ? TetrisGame.LEFT : TetrisGame.RIGHT);
            }
            words.add("key SPACE");
            press(me, ins, TetrisGame.HARD);
            for (int k = 0; k < ticks; k++) me.tick();
            if (ticks > 0) words.add("tick " + ticks);
            c.run(words.toArray(new String[0]));
        }
        score[0] = me.score;
        score[1] = me.lines;
        return c.run("key P", "click \"End\"", "tick");
    }

    static void press(TetrisGame me, List<int[]> ins, int action) {
        // The tick is read before apply, and an input is recorded only when the game accepts it,
        // so ins holds just what a replay should reproduce.
        int t = me.tickCount;
        if (me.apply(action)) ins.add(new int[]{t, action});
    }

    @Test
    void aShortRunPlayedWithKeysAndTicksIsReplayedAndRewardedAndItsBestKept() {
        Console c = open(true);
        long[] me = new long[2];
        String res = sync(play(c, "Play", 1, 0, 1, me), "result");
        assertEquals(1, num(res, "ok"));
        assertEquals(me[0], num(res, "score"));
        assertEquals(me[1], num(res, "lines"));
        assertEquals(2 * me[1], num(res, "xp"));
        assertEquals(me[0], num(res, "best"));
        List<String> s = c.run("screen");
        assertNotNull(Console.line(s, "\"+" + 2 * me[1] + " XP\""), String.join("\n", s));
        assertNotNull(Console.line(s, "\"Score " + me[0] + " · " + me[1] + " lines\""));

        s = c.run("key ESCAPE", "click \"Play\"", "tick", "screen");
        String info = sync(s, "info");
        assertEquals(me[0], num(info, "best"));
        assertEquals(1, num(info, "games"));
        assertEquals(me[1], num(info, "lines"));
        assertEquals(2 * me[1], num(info, "xpToday"));
    }

    @Test
    void aRunPlayedFasterThanRealTimeIsRefusedAndCountsForNothing() {
        Console c = open(false);
        // With realtime off, twenty ticks after every piece pass faster than the time they stand
        // for, and the result comes back with ok 0.
        List<String> out = play(c, "Play", 1, 0, 20, new long[2]);
        assertEquals(0, num(sync(out, "result"), "ok"));
        assertNull(Console.line(out, "SyncProfilePayload"));
        assertNotNull(Console.line(c.run("screen"), "\"The run could not be verified.\""));
        out = c.run("key ESCAPE", "click \"Play\"", "tick");
        assertEquals(0, num(sync(out, "info"), "games"));
    }

    @Test
    void xpAndTokensStopAtTheirDailyCaps() throws IOException {
        Console c = open(true); // only the tick that starts each run passes: 50 ms a run
        Files.createDirectories(c.dir.resolve("config/game"));
        Files.writeString(c.dir.resolve("config/game/game.json"),
                "{\"tetris\": {\"xpPerLine\": 2, \"xpDailyCap\": 30, \"tokensPer1000Points\": 50, \"tokensDailyCap\": 60}}");
        c.run("/gameconfig reload");
        long xp = 0, tokens = 0, paid = 1;
        // The loop ends at the first run that pays neither XP nor tokens, and needing more than 10
        // runs fails the test.
        for (int run = 0; paid > 0; run++) { // until a run is paid nothing
            assertTrue(run < 10);
            long[] me = new long[2];
            String res = sync(play(c, run == 0 ? "Play" : "Play again", 0, 1000, 0, me), "result");
            assertEquals(1, num(res, "ok"));
            assertEquals(Math.min(2 * me[1], 30 - xp), num(res, "xp"));
            // Tokens come per whole 1000 points: 2300 points give 2300 / 1000 * 50 = 100, cut to
            // what remains under the cap of 60.
            assertEquals(Math.min(me[0] / 1000 * 50, 60 - tokens), num(res, "tokens"));
            paid = num(res, "xp") + num(res, "tokens");
            xp += num(res, "xp");
            tokens += num(res, "tokens");
        }
        assertEquals(30, xp);
        assertEquals(60, tokens);
        assertNotNull(Console.line(c.run("screen"), "\"No reward: daily cap reached or score too low\""));
    }
}
