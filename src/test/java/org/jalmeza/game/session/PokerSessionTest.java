/*
 * Tests poker sessions both through the simulated Console and directly on PokerSession, and holds
 * helpers that DominoSessionTest also uses: the shared server, seat(), table() and at(). Through
 * the screens it plays Hold'em against a bot to a showdown and a withdrawal. Directly it checks
 * ready handling and bot delays, what a showdown reveals, five-card draw discards, and settlement.
 * As the calls and their comments here use them, handleMove actions are 0 fold, 1 check or call, 2
 * bet an amount (100 being all in), 3 draw with a bit mask of cards to discard, and 4 ready,
 * applied at the time passed last.
 */
package org.jalmeza.game.session;

import static org.jalmeza.game.Console.line;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

import org.jalmeza.game.Console;
import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.poker.PokerEval;
import org.jalmeza.game.poker.PokerGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PokerSessionTest {
    static MinecraftServer server;

    @BeforeAll
    static void server(@TempDir Path dir) {
        // The paths point at the temp directory before the server is built, so its files go there.
        FMLPaths.loadAbsolutePaths(dir);
        server = new MinecraftServer(dir, Set.of());
    }

    /** Seats {@code humans} players (the rest are bots) and starts the session at tick 0. */
    static <T extends GameSession> T seat(T s, int humans) {
        for (int i = 0; i < humans; i++) {
            // Random ids give each human seat its own player; seats past humans are left for bots.
            s.players[i] = UUID.randomUUID();
            s.names[i] = "P" + i;
        }
        s.start(0);
        return s;
    }

    /** Alex opens the hub with the Master Token and starts a 100-token table against bots. */
    static Console table(String category, String game, int scrolls, String... picks) {
        Console c = new Console();
        // The player starts with 500 tokens and opens the hub from the Master Token.
        c.run("net on", "login Alex", "/gametokens add @s 500", "give game:master_token",
                "hold game:master_token", "use", "click \"" + category + "\"");
        // Each scroll moves the game list on by one step, for games lower down the list.
        for (int i = 0; i < scrolls; i++) c.run("scroll 200 200 -1");
        c.run("click \"" + game + "\"", "click \"Play\"", "click \"Against a bot\"");
        c.run(picks);
        // Starting the table takes the 100 bet, leaving 400.
        c.expect("SyncBalancePayload[balance=400", "click \"Start game\"", "tick 1");
        return c;
    }

    /** The x, y of a screen line ("text X,Y ...", "button \"L\" X,Y WxH ..."). */
    static int[] at(String line) {
        // The first " X,Y" followed by a space or the end of the line is taken, so a size such as
        // WxH never matches.
        Matcher m = Pattern.compile(" (\\d+),(\\d+)( |$)").matcher(line);
        assertTrue(m.find(), line);
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    /** Confirms a withdrawal on the overlay: its Withdraw is the active one of the two. */
    static List<String> withdraw(Console c) {
        List<String> s = c.run("click \"Withdraw\"", "screen");
        String b = s.stream().filter(l -> l.startsWith("button \"Withdraw\"") && l.contains(" active"))
                .findFirst().orElseThrow();
        // Five pixels in from the button's corner lands on it.
        return c.run("click " + (at(b)[0] + 5) + " " + (at(b)[1] + 5), "tick 1", "screen");
    }

    /**
     * Group 1 is the y of a hand's name, and group 2 is the name.
     */
    private static final Pattern HAND = Pattern.compile(
            "text \\d+,(\\d+) \"(High card|One pair|Two pair|Three of a kind|Straight|Flush|Full house"
                    + "|Four of a kind|Straight flush|Royal flush)\"");

    @Test
    void holdemAgainstABotToAShowdownThenTheNextHandAndAWithdrawal() {
        Console c = table("Casino", "Poker", 0, "click 357 151", "click 357 151");
        assertNotNull(line(c.run("screen"), "Texas Hold'em · Hand 1"));
        // the rules panel lies over the action strip and takes the click
        c.run("click \"Rules\"");
        // With the rules panel open, a click at the action strip's spot sends no action.
        assertNull(line(c.run("click 380 240", "tick 1"), "GameActionPayload"));
        c.run("click \"Hide\"");
        // call or check (or go on to the next hand) until a hand is shown down
        List<String> s = null;
        int shown = 0;
        for (int i = 0; i < 60 && shown == 0; i++) {
            // The 45 ticks give the bot time to act after each click.
            s = c.run("click 380 240", "tick 45", "screen");
            for (String l : s) {
                Matcher m = HAND.matcher(l);
                if (!m.find()) continue;
                shown++;
                // each shown hand's row: its five best cards, then the hand's name
                String row = "," + (Integer.parseInt(m.group(1)) - 3) + " 11x15";
                assertEquals(5, s.stream().filter(x -> x.startsWith("blit game:textures/gui/poker/")
                        && x.endsWith(row)).map(x -> x.split(" ")[1]).distinct().count(), row);
            }
        }
        // Two names mean both players' hands were shown.
        assertEquals(2, shown);
        // Final hand means an all-in finished the match at this showdown.
        if (line(s, "Final hand") != null) { // an all-in ended the match
            s = c.run("click 380 240", "tick 1", "screen");
            assertNotNull(line(s, "A player ran out of chips"));
        } else {
            // The hand number is read from the "#N result" text.
            int hand = Integer.parseInt(line(s, "result\"").replaceAll(".*#(\\d+) result.*", "$1"));
            c.expect("Hand " + (hand + 1) + " ·", "click 380 240", "tick 1", "screen");
            s = withdraw(c);
            assertNotNull(line(s, "You withdrew"));
            assertNotNull(line(s, "-100 tokens"));
        }
        // A win pays 200 back on the 100 bet, giving 600; otherwise the balance stays at 400.
        c.expect("SyncBalancePayload[balance=" + (line(s, "Victory!") != null ? 600 : 400), "/gametokens add @s 0");
        c.expect("Game Center", "click \"Back to menu\"", "screen");
    }

    @Test
    void aHandOverTakesOnlyReadyAndBotsActAfterTheirDelay() {
        PokerSession s = seat(new PokerSession(100, true, 0, 2, PokerGame.HOLDEM), 1);
        // heads-up the dealer, seat 0, posts the small blind and acts first
        assertEquals(0, s.snapshot(0, 0).getInt("toAct"));
        // Seat 0 folds at 10, so the hand ends with a 70-tick pause until 80.
        s.handleMove(server, 0, 0, 0, 0, 10);
        CompoundTag t = s.snapshot(0, 10);
        assertEquals(2, t.getInt("ph"));
        assertEquals(70, t.getInt("nextIn")); // won by a fold: the short pause
        // A call after the hand has ended is not a ready, so it doesn't shorten the pause.
        s.handleMove(server, 0, 1, 0, 0, 11);
        s.tick(server, 79);
        assertEquals(1, s.snapshot(0, 79).getInt("hand"));
        s.tick(server, 80);
        t = s.snapshot(0, 80);
        assertEquals(2, t.getInt("hand"));
        // In hand 2 the bot's seat acts first, and its action appears only at 120, 40 ticks after
        // the hand began.
        assertEquals(1, t.getInt("toAct"));
        s.tick(server, 119);
        assertEquals("", s.snapshot(0, 119).getString("a1"));
        s.tick(server, 120);
        t = s.snapshot(0, 120);
        assertNotEquals("", t.getString("a1"));
        // If the hand is still being played, seat 0 folds so that a ready is accepted.
        if (t.getInt("ph") == 0) s.handleMove(server, 0, 0, 0, 0, 121);
        s.handleMove(server, 0, 4, 0, 0, 130);
        // Once seat 0 is ready, the next tick starts hand 3 without waiting out the pause.
        assertEquals(1, s.snapshot(0, 130).getInt("rd"));
        s.tick(server, 130);
        assertEquals(3, s.snapshot(0, 130).getInt("hand"));
    }

    /** Checks or calls until the hand is over; returns the time. */
    static long checkDown(PokerSession s, long now) {
        CompoundTag t;
        while ((t = s.snapshot(0, now)).getInt("ph") == 0) s.handleMove(server, t.getInt("toAct"), 1, 0, 0, ++now);
        return now;
    }

    static Set<Integer> set(int[]... parts) {
        Set<Integer> r = new HashSet<>();
        for (int[] p : parts) for (int x : p) r.add(x);
        return r;
    }

    @Test
    void aShowdownShowsEachHandsBestFiveAndNameAndBothPlayersMustBeReady() {
        PokerSession s = seat(new PokerSession(100, false, 0, 2, PokerGame.HOLDEM), 2);
        CompoundTag t = s.snapshot(0, 0);
        // Seat 0 sees only its own hole cards, and k1 gives how many the other seat holds.
        assertEquals(2, t.getIntArray("h0").length);
        assertEquals(0, t.getIntArray("h1").length);
        assertEquals(2, t.getInt("k1"));
        long now = checkDown(s, 0);
        t = s.snapshot(0, now);
        assertTrue(t.getBoolean("sd"));
        int[] board = t.getIntArray("board");
        for (int i = 0; i < 2; i++) {
            int[] hole = t.getIntArray("h" + i), best = t.getIntArray("bh" + i);
            assertEquals(5, best.length);
            // The best five come from hole and board cards, score the same as PokerEval's best
            // hand, and give the category shown.
            assertTrue(set(hole, board).containsAll(set(best)));
            long score = PokerEval.best(hole, board, PokerGame.HOLDEM);
            assertEquals(score, PokerEval.score5(best[0], best[1], best[2], best[3], best[4]));
            assertEquals(PokerEval.category(score), t.getInt("hc" + i));
        }
        s.handleMove(server, 0, 4, 0, 0, now);
        s.tick(server, now);
        // One ready isn't enough with two humans: the hand changes only after both.
        assertEquals(1, s.snapshot(0, now).getInt("hand"));
        s.handleMove(server, 1, 4, 0, 0, now);
        s.tick(server, now);
        t = s.snapshot(0, now);
        assertEquals(2, t.getInt("hand"));
        // a hand won by a fold shows nothing
        s.handleMove(server, t.getInt("toAct"), 0, 0, 0, now);
        t = s.snapshot(0, now);
        assertEquals(2, t.getInt("ph"));
        assertFalse(t.getBoolean("sd"));
        assertEquals(0, t.getIntArray("h1").length);
        for (int i = 0; i < 2; i++) {
            assertEquals(0, t.getIntArray("bh" + i).length);
            assertEquals(-1, t.getInt("hc" + i));
        }
    }

    @Test
    void fiveCardDrawTakesDiscardsOnlyOnTheDrawAndShowsTheWholeHand() {
        PokerSession s = seat(new PokerSession(100, false, 0, 2, PokerGame.DRAW), 2);
        long now = checkDown(s, 0);
        CompoundTag t = s.snapshot(0, now);
        assertEquals(1, t.getInt("ph"));
        int[] before = t.getIntArray("h0");
        // A check during the draw phase is refused, so the phase stays 1.
        s.handleMove(server, 0, 1, 0, 0, now);
        assertEquals(1, s.snapshot(0, now).getInt("ph"));
        // Mask 0b11 discards cards 0 and 1 and keeps card 4, and bit 8 of f0 is set.
        s.handleMove(server, 0, 3, 0b11, 0, now);
        t = s.snapshot(0, now);
        int[] after = t.getIntArray("h0");
        assertEquals("draw2", t.getString("a0"));
        assertEquals(8, t.getInt("f0") & 8);
        assertTrue(before[0] != after[0] && before[1] != after[1] && before[4] == after[4]);
        // Seat 1 stands pat, and betting resumes on street 2.
        s.handleMove(server, 1, 3, 0, 0, now);
        t = s.snapshot(0, now);
        assertEquals(0, t.getInt("ph"));
        assertEquals(2, t.getInt("street"));
        // A draw outside the draw phase leaves the street unchanged.
        s.handleMove(server, t.getInt("toAct"), 3, 1, 0, now);
        assertEquals(2, s.snapshot(0, now).getInt("street"));
        now = checkDown(s, now);
        t = s.snapshot(1, now);
        // In five-card draw the whole hand is the best five.
        for (int i = 0; i < 2; i++) assertEquals(set(t.getIntArray("h" + i)), set(t.getIntArray("bh" + i)));
    }

    @Test
    void settlementPaysChipsEndsOnABustAndForfeitsAQuittersStack() {
        // all in and called: the pause after the hand ends the match, settled from the chips
        PokerSession s;
        CompoundTag t;
        // Deals repeat until the all-in leaves the stacks unequal, which rules out a split pot.
        do {
            s = seat(new PokerSession(100, false, 0, 2, PokerGame.HOLDEM), 2);
            s.handleMove(server, 0, 2, 100, 0, 1);
            s.handleMove(server, 1, 1, 0, 0, 2);
            t = s.snapshot(0, 2);
        } while (t.getLong("c0") == t.getLong("c1"));
        assertTrue(t.getBoolean("over"));
        // The match ends 200 ticks after the call at 2, at 202 and not at 201.
        s.tick(server, 201);
        assertFalse(s.ended);
        s.tick(server, 202);
        assertEquals("gameover", s.reason);
        // The seat left with chips wins the other's 100.
        long won = t.getLong("c0") > 0 ? 100 : -100;
        assertArrayEquals(new long[]{won, -won}, s.net);
        // withdrawing in the middle of a hand: the hand is refunded, then the quitter's chips go over
        s = seat(new PokerSession(100, false, 0, 2, PokerGame.HOLDEM), 2);
        s.handleMove(server, 0, 2, 50, 0, 1);
        s.withdrew[1] = true;
        // Seat 0's 50 is returned, and then the quitter's 100 stack goes to the other seat: 200
        // and 0.
        assertArrayEquals(new long[]{200, 0}, s.payouts(0, "resign"));
        s = seat(new PokerSession(100, false, 0, 2, PokerGame.HOLDEM), 2);
        s.handleMove(server, 0, 2, 50, 0, 1);
        s.withdrew[0] = s.withdrew[1] = true;
        // When both withdraw by mutual agreement, each gets their own 100 back.
        assertArrayEquals(new long[]{100, 100}, s.payouts(-1, "mutual"));
    }

    @Test
    void winningsOffBotsArePaidAtTheBotPayoutPercent() {
        // The setting is global, so the finally block puts 100 back for later tests.
        GameConfig.get().botPayoutPercent = 50;
        try {
            long chips;
            PokerSession s;
            do { // all in; the bot folds or calls
                s = seat(new PokerSession(100, true, 0, 2, PokerGame.HOLDEM), 1);
                s.handleMove(server, 0, 2, 100, 0, 0);
                s.tick(server, 40);
                chips = s.snapshot(0, 40).getLong("c0");
            } while (chips <= 100);
            // Only the winnings are halved: 200 chips pay 100 + 100 / 2 = 150.
            assertEquals(100 + (chips - 100) / 2, s.payouts(0, "gameover")[0]);
        } finally {
            GameConfig.get().botPayoutPercent = 100;
        }
    }
}
