/*
 * Tests Minesweeper played on the screen by a Player that reads each board sync and clicks cells.
 * Where a number's mines are settled it flags with right clicks or chords, and otherwise it
 * guesses at random; when thinking is off it only guesses. The tests check what a win pays against
 * game.json's per-level rewards, minimum times and daily caps. They also check that the best time
 * and XP today survive a restart, and that a loss shows its message.
 */
package org.jalmeza.game.solo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class MinesweeperTest {

    /** Plays easy boards on the screen: reveals, flags (right click) and chords as a player would. */
    static final class Player {
        final Console c;
        int left, top, panelW, panelH;
        int chords;
        /**
         * A fixed seed makes the guesses repeat from run to run.
         */
        final Random rnd = new Random(5);

        Player(Console c) {
            this.c = c;
            c.run("use", "click \"Minigames\"", "click \"Minesweeper\"", "click \"Play\"", "tick");
            List<String> s = c.run("screen");
            int[] back = at(s, "button \"Back\""), easy = at(s, "button \"Easy\""), neu = at(s, "button \"New game\"");
            // The panel's bounds are worked back from the buttons: left is 8 before Back, top 32
            // above Easy, the width runs to 122 past New game and the height to 24 below Back;
            // click() rebuilds the grid from these.
            left = back[0] - 8;
            top = easy[1] - 32;
            panelW = neu[0] + 122 - left;
            panelH = back[1] + 24 - top;
        }

        static int[] at(List<String> screen, String start) {
            // Reads the first x,y pair between spaces on the first line starting with the given
            // text.
            String l = screen.stream().filter(x -> x.startsWith(start)).findFirst().orElseThrow();
            Matcher m = Pattern.compile(" (\\d+),(\\d+) ").matcher(l);
            assertTrue(m.find());
            return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        }

        /** The last board the server sent in these lines, or null. */
        static String board(List<String> out) {
            String b = null;
            for (String l : out) if (l.contains("SoloSyncPayload[game=minesweeper, data={t:\"board\"")) b = l;
            return b;
        }

        static int[] cells(String board) {
            // The cells come as an NBT byte array with a b suffix on each entry; play() reads -1
            // as hidden, 0 and up as revealed and 1 to 8 as numbers.
            Matcher m = Pattern.compile("cells:\\[B;([^\\]]*)]").matcher(board);
            assertTrue(m.find());
            String[] p = m.group(1).split(",");
            int[] v = new int[p.length];
            for (int i = 0; i < p.length; i++) v[i] = Integer.parseInt(p[i].replace("b", ""));
            return v;
        }

        static int num(String board, String key) {
            Matcher m = Pattern.compile("[{,]" + key + ":(-?\\d+)").matcher(board);
            assertTrue(m.find(), key + " in " + board);
            return Integer.parseInt(m.group(1));
        }

        String click(int i, boolean right) {
            // The cell size is the smaller of the fits across and down for 9 cells, kept within 8
            // to 20: panelW 250 and panelH 300 give min(25, 19) = 19.
            int cell = Math.max(8, Math.min(20, Math.min((panelW - 24) / 9, (panelH - 24 - 98) / 9)));
            // The grid is centred across the panel and starts 70 below its top.
            int gx = left + panelW / 2 - 9 * cell / 2, gy = top + 24 + 32 + 14;
            // Cell i is at column i % 9 and row i / 9, and the click goes to its centre: i 40 is
            // column 4, row 4, the middle cell.
            return "click " + (gx + i % 9 * cell + cell / 2) + " " + (gy + i / 9 * cell + cell / 2) + (right ? " right" : "");
        }

        /** One easy game to its end; the final board, with the lines of the last move in {@code last}. */
        String play(List<String> last, boolean think) {
            assertNotNull(board(c.run("click \"New game\"", "tick")));
            List<String> out = c.run(click(40, false), "tick");
            String b = board(out);
            assertTrue(java.util.Arrays.stream(cells(b)).filter(v -> v >= 0).count() > 1, b); // the flood
            // Flags are kept locally, indexed like the cells.
            boolean[] flag = new boolean[81];
            while (num(b, "status") == 0) {
                int[] v = cells(b);
                List<String> words = new ArrayList<>();
                // Only when thinking, the first numbered cell that yields a certain step is used;
                // the loop stops once words has something in it.
                for (int i = 0; i < 81 && words.isEmpty() && think; i++) {
                    if (v[i] < 1 || v[i] > 8) continue;
                    List<Integer> hidden = new ArrayList<>();
                    int flagged = 0;
                    for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
                        int x = i % 9 + dx, y = i / 9 + dy;
                        // Counts hidden neighbours that lie inside the 9x9 grid, splitting them
                        // into flagged and unflagged.
                        if ((dx != 0 || dy != 0) && x >= 0 && y >= 0 && x < 9 && y < 9 && v[y * 9 + x] == -1) {
                            if (flag[y * 9 + x]) flagged++;
                            else hidden.add(y * 9 + x);
                        }
                    }
                    if (hidden.isEmpty()) continue;
                    // When flags plus hidden cells equal the number, every hidden neighbour is a
                    // mine and gets flagged: a 2 with one flag and one hidden cell flags that
                    // cell.
                    if (flagged + hidden.size() == v[i]) {
                        for (int h : hidden) { flag[h] = true; words.add(click(h, true)); }
                    } else if (flagged == v[i]) {
                        words.add(click(i, false)); // chord: opens the unflagged neighbours
                        chords++;
                    }
                }
                if (words.isEmpty()) { // nothing certain: guess
                    int g;
                    // Draws random cells until one is hidden and unflagged.
                    do g = rnd.nextInt(81); while (v[g] != -1 || flag[g]);
                    words.add(click(g, false));
                }
                words.add("tick");
                out = c.run(words.toArray(new String[0]));
                // Keeps the previous board when the move brought no sync.
                if (board(out) != null) b = board(out);
            }
            // The last move's lines are handed back for the balance and XP checks.
            last.clear();
            last.addAll(out);
            return b;
        }

        /** Plays until a game ends with the status wanted: won with thought, lost with blind guesses. */
        String playTo(int status, List<String> last) {
            // Up to 60 games: status 1 is played with thought, any other with blind guesses.
            for (int g = 0; g < 60; g++) {
                String b = play(last, status == 1);
                if (num(b, "status") == status) return b;
            }
            // fail throws, and its generic return type lets it stand as the return value.
            return fail("no game ended with status " + status);
        }
    }

    static void config(Console c, String minesweeper) {
        try {
            Files.createDirectories(c.dir.resolve("config/game"));
            Files.writeString(c.dir.resolve("config/game/game.json"), "{\"minesweeper\": {" + minesweeper + "}}");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        c.run("/gameconfig reload");
    }

    @Test
    void gamesEndInALossOrAWinThatPaysAndKeepsItsBestTimeAndWins() {
        Console c = new Console();
        c.run("login Alex", "give game:master_token", "hold game:master_token");
        // Easy is the first entry of each three-level array: 3 XP and 4 tokens a win, with a
        // 1-second minimum.
        config(c, "\"xpPerWin\": [3, 8, 15], \"tokensPerWin\": [4, 0, 0], \"minSeconds\": [1, 1, 1]");
        c.run("net on");
        Player p = new Player(c);
        List<String> last = new ArrayList<>();
        String b = p.playTo(1, last);
        int secs = Player.num(b, "seconds");
        assertEquals(3, Player.num(b, "xp"));
        assertEquals(4, Player.num(b, "tokens"));
        assertEquals(secs, Player.num(b, "best"));
        assertEquals(1, Player.num(b, "wins"));
        // The player was given no tokens, so the win's 4 tokens make the balance 4.
        assertNotNull(Console.line(last, "SyncBalancePayload[balance=4,"));
        assertNotNull(Console.line(last, "xp:3L"));
        List<String> s = c.run("screen");
        assertNotNull(Console.line(s, "\"Cleared in " + secs + " s!\""), String.join("\n", s));
        assertNotNull(Console.line(s, "\"+3 XP\""));
        assertNotNull(Console.line(s, "\"+4 tokens\""));
        assertTrue(p.chords > 0);
        p.playTo(2, last);
        assertNotNull(Console.line(c.run("screen"), "\"Boom! You hit a mine.\""));

        // After save, restart and login, the best time and XP today (3 of the 200 cap) must come
        // back.
        c.run("save", "restart", "login Alex");
        new Player(c);
        s = c.run("screen");
        assertNotNull(Console.line(s, "\"Best time: " + secs + " s\""), String.join("\n", s));
        assertNotNull(Console.line(s, "\"XP today: 3 / 200\""));
    }

    @Test
    void winsPayOnlyFromTheLevelsMinimumTimeAndUpToTheDailyCaps() {
        Console c = new Console();
        c.run("net on", "login Alex", "give game:master_token", "hold game:master_token");
        Player p = new Player(c);
        List<String> last = new ArrayList<>();
        String b = p.playTo(1, last); // well under the 4 s an easy win needs by default
        assertEquals(0, Player.num(b, "xp"));
        // A win too fast to pay records no best time (0) but still counts as a win.
        assertEquals(0, Player.num(b, "best"));
        assertEquals(1, Player.num(b, "wins"));
        assertNotNull(Console.line(c.run("screen"), "\"No reward: daily cap reached or cleared too fast\""));

        config(c, "\"xpPerWin\": [3, 8, 15], \"tokensPerWin\": [4, 0, 0], \"minSeconds\": [1, 1, 1],"
                + " \"xpDailyCap\": 5, \"tokensDailyCap\": 6");
        // With daily caps of 5 XP and 6 tokens and 3 XP and 4 tokens a win, the wins pay 3 and 4,
        // then 2 and 2 up to the caps, then nothing.
        int[][] paid = {{3, 4}, {2, 2}, {0, 0}};
        for (int[] want : paid) {
            b = p.playTo(1, last);
            assertEquals(want[0], Player.num(b, "xp"), b);
            assertEquals(want[1], Player.num(b, "tokens"), b);
        }
        // Four wins: the unpaid one before the config plus these three.
        assertEquals(4, Player.num(b, "wins"));
    }
}
