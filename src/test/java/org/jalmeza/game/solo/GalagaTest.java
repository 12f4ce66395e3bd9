/*
 * Tests solo Galaga runs. One test plays a real-time run with key presses while a local
 * GalagaGame, built from the server's seed, steps in lockstep to choose moves. That local game
 * predicts the score and wave the server must report, and the test checks rewards against the caps
 * written to game.json. The other test plays faster than real time and checks that the run is
 * refused. The helpers read fields from galaga sync lines by their t type.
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
import org.jalmeza.game.galaga.GalagaGame;
import org.junit.jupiter.api.Test;

class GalagaTest {

    static Console open(boolean realtime) {
        // realtime is passed to Console; the refused-run test opens with false.
        Console c = new Console(realtime);
        c.run("net on", "login Alex", "give game:master_token", "hold game:master_token", "use",
                "click \"Minigames\"", "scroll 200 200 -1", "scroll 200 200 -1", "click \"Galaga\"",
                "click \"Play\"", "tick");
        return c;
    }

    static long num(String line, String key) {
        Matcher m = Pattern.compile("[{,]" + key + ":(-?\\d+)").matcher(line);
        assertTrue(m.find(), key + " in " + line);
        return Long.parseLong(m.group(1));
    }

    static String sync(List<String> out, String t) {
        // Fails and prints all the lines when no galaga sync of type t is found.
        String s = Console.line(out, "SoloSyncPayload[game=galaga, data={t:\"" + t + "\"");
        assertNotNull(s, String.join("\n", out));
        return s;
    }

    static void config(Console c, String galaga) throws IOException {
        Files.createDirectories(c.dir.resolve("config/game"));
        // The given text becomes the galaga object of game.json before the reload.
        Files.writeString(c.dir.resolve("config/game/game.json"), "{\"galaga\": {" + galaga + "}}");
        c.run("/gameconfig reload");
    }

    @Test
    void aRunPlayedWithKeysAndTicksToAThousandPointsIsReplayedAndRewardedWithinTheCaps() throws IOException {
        Console c = open(true);
        config(c, "\"xpPer1000Points\": 5, \"xpDailyCap\": 3, \"tokensPer1000Points\": 7, \"tokensDailyCap\": 500");
        // The seed from the server's seed sync builds a local game that follows the server's run.
        GalagaGame me = new GalagaGame(num(sync(c.run("click \"Play\"", "tick"), "seed"), "seed"));
        me.tick(); // the tick that brought the seed ran the game's first tick too
        c.run("press SPACE");
        // Every key sent is also applied to the local game, in the same order, so the two stay in
        // step.
        me.apply(GalagaGame.FIRE_DOWN);
        // hold fire and steer under the lowest enemy on the field
        while (me.score < 1000 && !me.over && me.tickCount < 600) {
            int tx = me.px, low = -8;
            for (GalagaGame.Enemy e : me.enemies) {
                // Targets the alive enemy with the largest y.
                if (e.alive && e.y > low) { low = e.y; tx = e.x; }
            }
            List<String> words = new ArrayList<>();
            // The 2-pixel margin keeps steering from flapping around the target x.
            steer(me, words, tx > me.px + 2, me.right, GalagaGame.RIGHT_DOWN, "RIGHT");
            steer(me, words, tx < me.px - 2, me.left, GalagaGame.LEFT_DOWN, "LEFT");
            words.add("tick");
            me.tick();
            c.run(words.toArray(new String[0]));
        }
        assertTrue(me.score >= 1000 && !me.over, "score " + me.score);
        List<String> out = c.run("key P", "click \"End\"", "tick");
        String res = sync(out, "result");
        assertEquals(1, num(res, "ok"));
        assertEquals(me.score, num(res, "score"));
        assertEquals(me.wave, num(res, "wave"));
        assertEquals(3, num(res, "xp")); // 5 a thousand points, capped at 3 a day
        // 7 tokens per full thousand points: 1240 points pay 7, far under the 500 cap.
        assertEquals(7 * (me.score / 1000), num(res, "tokens"));
        assertNotNull(Console.line(out, "SyncBalancePayload[balance=" + 7 * (me.score / 1000) + ","));
        assertNotNull(Console.line(out, "xp:3L"));
        List<String> s = c.run("screen");
        assertNotNull(Console.line(s, "\"+3 XP\""), String.join("\n", s));
        assertNotNull(Console.line(s, "\"+" + 7 * (me.score / 1000) + " tokens\""));

        String info = sync(c.run("key ESCAPE", "click \"Play\"", "tick"), "info");
        // The info sync shows this run as the best score, one game played and 3 XP today.
        assertEquals(me.score, num(info, "best"));
        assertEquals(1, num(info, "games"));
        assertEquals(me.wave, num(info, "wave"));
        assertEquals(3, num(info, "xpToday"));
    }

    static void steer(GalagaGame me, List<String> words, boolean want, boolean held, int down, String key) {
        // Sends nothing when the key is already as wanted; otherwise it presses or releases, and
        // the local game gets down or down + 1.
        if (want == held) return;
        words.add((want ? "press " : "release ") + key);
        me.apply(want ? down : down + 1);
    }

    @Test
    void aRunPlayedFasterThanRealTimeIsRefusedAndCountsForNothing() {
        Console c = open(false);
        List<String> out = c.run("click \"Play\"", "tick", "press SPACE", "tick 100", "key P", "click \"End\"", "tick");
        // ok 0 marks a refused run: no profile sync follows and the games count stays 0.
        assertEquals(0, num(sync(out, "result"), "ok"));
        assertNull(Console.line(out, "SyncProfilePayload"));
        assertNotNull(Console.line(c.run("screen"), "\"The run could not be verified.\""));
        assertEquals(0, num(sync(c.run("key ESCAPE", "click \"Play\"", "tick"), "info"), "games"));
    }
}
