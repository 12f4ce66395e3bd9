/*
 * Tests UNO both on the console and directly on UnoSession. The console test plays games against a
 * bot, clicking lifted cards, until it has both picked a wild's colour and seen that a card under
 * the open rules panel ignores the click. The session tests drive seat 0 against bots move by
 * move, check that bots wait out their beat before playing, and check that a pending withdrawal
 * freezes the UNO, domino, poker and pong tables alike. Server setup is shared with the poker
 * tests.
 */
package org.jalmeza.game.session;

import static org.jalmeza.game.Console.line;
import static org.jalmeza.game.session.PokerSessionTest.at;
import static org.jalmeza.game.session.PokerSessionTest.seat;
import static org.jalmeza.game.session.PokerSessionTest.server;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.jalmeza.game.Console;
import org.jalmeza.game.poker.PokerGame;
import org.jalmeza.game.uno.UnoGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnoSessionTest {

    @BeforeAll
    static void server(@TempDir java.nio.file.Path dir) {
        PokerSessionTest.server(dir);
    }

    @Test
    void unoAgainstABotToTheResultWithAWildsColourChosen() {
        boolean wild = false, guarded = false;
        // Plays up to 10 games and stops early once both the wild colour pick and the rules-panel
        // check have happened.
        for (int game = 0; game < 10 && !(wild && guarded); game++) {
            Console c = PokerSessionTest.table("Minigames", "UNO", 0, "click 201 151", "click 201 151");
            List<String> s = c.run("screen");
            // Re-reads the screen on each pass, for up to 600 passes, stopping at the result
            // screen.
            for (int i = 0; i < 600 && line(s, "Back to menu") == null; i++, s = c.run("screen")) {
                if (line(s, "\"Your turn\"") == null) {
                    c.run("tick 10");
                    continue;
                }
                // the hand is drawn at y 210; playable cards are lifted above it
                String card = null;
                for (String l : s) {
                    // A card blit with y from 190 to 209 is lifted above the hand row at 210 and
                    // so is playable; the last one matched is used.
                    if (l.matches("blit game:textures/gui/uno/\\S+ \\d+,(19\\d|20\\d) 44x68")) card = l;
                }
                if (card == null) {
                    // With no playable card, Pass is clicked when it is offered, and Draw
                    // otherwise.
                    c.run(line(s, "button \"Pass\"") != null ? "click \"Pass\"" : "click \"Draw\"", "tick 1");
                    continue;
                }
                // The click lands 2 right of and 30 below the card's top-left corner.
                String click = "click " + (at(card)[0] + 2) + " " + (at(card)[1] + 30);
                if (!guarded && at(card)[0] >= 340) { // the rules panel lies over this card and takes the click
                    c.run("click \"Rules\"");
                    // While the panel is open, the click must send no GameActionPayload.
                    assertNull(line(c.run(click, "tick 1"), "GameActionPayload"));
                    c.run("click \"Hide\"");
                    guarded = true;
                }
                c.run(click);
                if (card.contains("/wild")) { // green, from the colour picker
                    assertTrue(c.run("click 331 168", "tick 1").stream().anyMatch(l -> l.matches(".*top:7[78],color:2,.*")));
                    wild = true;
                }
                c.run("tick 1");
            }
            assertNotNull(line(s, "A player played their last card"));
            c.expect("SyncBalancePayload[balance=" + (line(s, "Victory!") != null ? 600 : 400), "/gametokens add @s 0");
        }
        assertTrue(wild && guarded);
    }

    @Test
    void botsPlayOnTheTickAfterTheirBeatAndTheWinnerSettles() {
        UnoSession s = seat(new UnoSession(100, true, 0, 2), 1);
        s.handleMove(server, 0, 2, 0, 0, 5); // nothing drawn yet: a pass is refused
        // A refused move must leave lastActivity untouched.
        assertEquals(0, s.lastActivity);
        long now = 0;
        // The limit of 1,000,000 keeps a game that never ends from looping forever.
        while (!s.ended && now < 1_000_000) {
            CompoundTag t = s.snapshot(0, now);
            // n0 must always match the length of seat 0's hand.
            assertEquals(t.getInt("n0"), t.getIntArray("hand").length);
            if (t.getInt("turn") == 0) { // the human plays a card that fits, else draws, and passes after a draw
                // Starts as 2 (pass) after a draw and 1 (draw) otherwise; the first card that
                // UnoGame.playable accepts turns a 1 into 0 with that card, and later cards are
                // skipped.
                int a = t.getBoolean("drawn") ? 2 : 1, card = 0;
                for (int x : t.getIntArray("hand")) {
                    if (a == 1 && UnoGame.playable(x, t.getInt("top"), t.getInt("color"))) {
                        a = 0;
                        card = x;
                    }
                }
                // now is advanced before the move so that lastActivity is checked against a fresh
                // time.
                s.handleMove(server, 0, a, card, 0, ++now);
                assertEquals(now, s.lastActivity);
            } else {
                // A tick 29 after the last step must change nothing; the tick 30 after it lets the
                // bot play.
                s.tick(server, now + 29);
                assertEquals(t.toString(), s.snapshot(0, now).toString());
                s.tick(server, now += 30);
            }
        }
        // An empty hand for seat 0 means winner 0 and +100; otherwise it is winner 2 and -100.
        boolean won = s.snapshot(0, now).getIntArray("hand").length == 0;
        assertEquals("uno", s.reason);
        assertEquals(won ? 0 : 2, s.winner);
        assertEquals(won ? 100 : -100, s.net[0]);
    }

    @Test
    void aPendingWithdrawalHoldsEveryTable() {
        UnoSession uno = seat(new UnoSession(100, true, 0, 2), 1);
        uno.handleMove(server, 0, 1, 0, 0, 0); // a draw, and a pass if it could be played: the bot is next
        uno.handleMove(server, 0, 2, 0, 0, 0);
        DominoSession domino = seat(new DominoSession(100, true, 0, 2), 1);
        while (domino.snapshot(0, 0).getInt("turn") == 0) DominoSessionTest.move(domino, 0);
        PokerSession poker = seat(new PokerSession(100, true, 0, 2, PokerGame.HOLDEM), 1);
        PongSession pong = seat(new PongSession(100, true, 0, 0), 1);
        for (GameSession s : List.of(uno, domino, poker, pong)) {
            // With the withdrawal deadline at 1000, ticks 1 to 998 must leave each snapshot
            // unchanged. For poker, a seat-0 action-0 move at time 1 must not change it either.
            s.withdrawDeadline = 1000;
            String before = s.snapshot(0, 0).toString();
            if (s == poker) s.handleMove(server, 0, 0, 0, 0, 1);
            for (long now = 1; now < 999; now++) s.tick(server, now);
            // The session's type id labels which table failed.
            assertEquals(before, s.snapshot(0, 0).toString(), s.type.id);
        }
    }
}
