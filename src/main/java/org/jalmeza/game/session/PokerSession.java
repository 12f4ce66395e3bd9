package org.jalmeza.game.session;

import java.security.SecureRandom;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.poker.PokerBot;
import org.jalmeza.game.poker.PokerGame;

/**
 * Poker session. Move values: betting phase: a = 0..2 is passed to the game's act with b;
 * draw phase: a = 3 DRAW (b = discard mask); hand over: a = 4 READY.
 */
public final class PokerSession extends GameSession {

    private static final int BOT_DELAY = 40;
    private static final int DRAW_DELAY = 40;
    private static final int SHOWDOWN_DELAY = 200; // 10 s to inspect the showdown
    private static final int FOLDED_DELAY = 70;    // short inspect window when folds win it

    /**
     * A single RNG is shared by dealing and bot decisions for the whole session.
     */
    private final Random rnd = new SecureRandom();
    private PokerGame game;
    /** When a bot acts / draws, or -1. */
    private long botDue = -1;
    /** When the next hand starts, or -1. */
    private long nextHandDue = -1;
    /** The game ends instead of dealing a new hand once the hand-over pause elapses. */
    private boolean overPending;
    /** Bitmask of humans who pressed READY at HAND_OVER; all human seats are needed to start
     * the next hand early. */
    private int readyMask;

    public PokerSession(int bet, boolean vsBot, int difficulty, int seats, int variant) {
        super(GameType.POKER, bet, vsBot, difficulty, seats, variant);
    }

    @Override
    public void start(long now) {
        game = new PokerGame(variant, seats, bet, rnd);
        game.startHand();
        afterChange(null, now);
    }

    private boolean isBot(int seat) {
        // Seats past the human count are bots, which relies on humans holding the lowest seats.
        return seat >= humans();
    }

    @Override
    public void handleMove(MinecraftServer server, int slot, int a, int b, int c, long now) {
        if (ended || withdrawPending()) return;
        if (game.phase == PokerGame.Phase.HAND_OVER) {
            // While a hand is over, only READY from a human seat is taken and every other move is
            // ignored; the sync still runs so clients see who is ready.
            if (a == 4 && slot >= 0 && slot < humans()) {
                readyMask |= 1 << slot;
                // With 2 humans, all is 0b11; setting nextHandDue to now makes the next tick start
                // the hand.
                int all = (1 << humans()) - 1; // every seated human confirmed
                if ((readyMask & all) == all) nextHandDue = now;
                SessionManager.sync(server, this, 0);
            }
            return;
        }
        // Any move type not allowed in the current phase fails, and the client then gets a resync
        // instead of a state change.
        boolean ok = game.phase == PokerGame.Phase.BETTING
                ? (a <= PokerGame.RAISE && game.act(slot, a, b))
                : (a == 3 && game.drawCards(slot, b));
        if (!ok) {
            SessionManager.sync(server, this, 0);
            return;
        }
        lastActivity = now;
        afterChange(server, now);
    }

    /** Reschedules timers after a state change: hand-over pause, or a bot act / draw after a beat. */
    private void afterChange(MinecraftServer server, long now) {
        // Both timers are cleared first so that a stale bot or hand deadline can't fire in the new
        // phase.
        botDue = -1;
        nextHandDue = -1;
        if (game.phase == PokerGame.Phase.HAND_OVER) {
            boolean over = game.gameOver();
            // The match also ends once any human has run out of chips, even when the game itself
            // would continue.
            for (int i = 0; i < humans(); i++) if (game.seats[i].chips <= 0) over = true;
            overPending = over;
            readyMask = 0;
            nextHandDue = now + (game.showdown ? SHOWDOWN_DELAY : FOLDED_DELAY);
        } else if (game.phase == PokerGame.Phase.DRAW) {
            // In the draw phase every bot draws together once this delay is up.
            botDue = now + DRAW_DELAY;
        } else if (isBot(game.toAct)) {
            botDue = now + BOT_DELAY;
        }
        // start() passes a null server, because there is no client to sync before the session is
        // registered.
        if (server != null) SessionManager.sync(server, this, 0);
    }

    @Override
    public void tick(MinecraftServer server, long now) {
        if (withdrawPending()) return;
        // The hand-over pause takes priority over bot timers; both are never armed together after
        // afterChange.
        if (nextHandDue >= 0 && now >= nextHandDue) {
            nextHandDue = -1;
            if (overPending) {
                // finish may call payouts, which refunds the unfinished hand before settling.
                SessionManager.finish(server, this, 0, "gameover");
                return;
            }
            game.startHand();
            readyMask = 0;
            afterChange(server, now);
            return;
        }
        if (botDue >= 0 && now >= botDue) {
            botDue = -1;
            if (game.phase == PokerGame.Phase.DRAW) {
                for (int i = humans(); i < seats; i++) {
                    // Folded bots and bots that have already drawn are skipped, so drawCards runs
                    // at most once per seat.
                    if (!game.seats[i].folded && !game.seats[i].drawn) {
                        game.drawCards(i, PokerBot.drawMask(game, i));
                    }
                }
            } else if (game.phase == PokerGame.Phase.BETTING && isBot(game.toAct)) {
                int seat = game.toAct;
                int[] decision = PokerBot.decide(game, seat, difficulty, rnd);
                if (!game.act(seat, decision[0], decision[1])) {
                    // Rejected decision: fall back to CALL, then FOLD.
                    if (!game.act(seat, PokerGame.CALL, 0L)) game.act(seat, PokerGame.FOLD, 0L);
                }
                lastActivity = now;
            }
            afterChange(server, now);
        }
    }

    /**
     * Settlement works off the final chip stacks after refunding the unfinished hand.
     * On a resign the quitter's chips go to the opponent. Against bots alone, winnings
     * above the bet are scaled by the configured bot payout percentage.
     */
    @Override
    public long[] payouts(int winner, String reason) {
        // This must run before the chips are read; otherwise chips committed to the live hand
        // would be lost from the settlement.
        game.refundHand();
        long[] p = new long[2];
        for (int i = 0; i < 2; i++) {
            if (players[i] != null) p[i] = game.seats[i].chips;
        }
        if (reason.equals("resign")) {
            // A single-sided withdrawal marks the loser; otherwise the loser is taken as the seat
            // other than the winner (seat 0 when the winner is -1 or 1).
            int loser = withdrew[0] && !withdrew[1] ? 0
                    : withdrew[1] && !withdrew[0] ? 1
                    : winner == 0 ? 1 : 0;
            if (players[loser] != null) {
                long forfeit = p[loser];
                p[loser] = 0;
                int other = 1 - loser;
                if (players[other] != null) p[other] += forfeit;
            }
        }
        if (humans() == 1 && p[0] > bet) {
            // Example: bet 100, final chips 300, 50% payout gives 100 + 200*50/100 = 200; losses
            // are not scaled.
            p[0] = bet + (p[0] - bet) * GameConfig.get().botPayoutPercent / 100L;
        }
        return p;
    }

    @Override
    protected void gameSnapshot(CompoundTag t, int viewer) {
        t.putInt("ph", game.phase.ordinal());
        t.putInt("street", game.street);
        t.putInt("hand", game.handNo);
        t.putLong("sb", game.sb);
        t.putLong("bb", game.bb);
        t.putLong("pot", game.potTotal());
        t.putLong("cur", game.currentBet);
        t.putInt("toAct", game.toAct);
        t.putInt("dealer", game.dealer);
        t.putIntArray("board", game.boardCards());
        t.putLong("minTo", game.minRaiseTo());
        // toCall and maxTo are computed for the viewer, which may be -1 for a spectator.
        t.putLong("toCall", game.toCall(viewer));
        t.putLong("maxTo", game.maxTo(viewer));
        t.putBoolean("sd", game.showdown);
        t.putBoolean("over", overPending);
        t.putInt("rd", readyMask);
        t.putInt("nextIn", nextHandDue < 0 ? 0 : (int) Math.max(0, nextHandDue - snapNow));
        for (int i = 0; i < seats; i++) {
            PokerGame.Seat s = game.seats[i];
            t.putLong("c" + i, s.chips);
            t.putLong("b" + i, s.bet);
            t.putInt("f" + i, (s.folded ? 1 : 0) | (s.allIn ? 2 : 0)
                    | (s.revealed ? 4 : 0) | (s.drawn ? 8 : 0)
                    // busted flag: folded with no chips left
                    | (s.folded && s.chips <= 0 ? 16 : 0));
            t.putString("a" + i, s.last);
            // Card counts are sent for every seat so clients can draw hidden hands without seeing
            // the cards.
            t.putInt("k" + i, s.hole.size());
            // Hole cards show only to their owner and at revealed showdowns.
            boolean visible = i == viewer || (game.showdown && s.revealed);
            t.putIntArray("h" + i, visible ? game.holeCards(i) : new int[0]);
            boolean shown = game.showdown && s.revealed && game.bestCards[i] != null;
            t.putIntArray("bh" + i, shown ? game.bestCards[i] : new int[0]);
            t.putInt("hc" + i, shown ? game.handCat[i] : -1);
        }
        // Each award is three longs, flattened into one array as award i at index i*3.
        long[] aw = new long[game.awards.size() * 3];
        for (int i = 0; i < game.awards.size(); i++) System.arraycopy(game.awards.get(i), 0, aw, i * 3, 3);
        t.putLongArray("aw", aw);
    }
}
