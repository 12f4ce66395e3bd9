package org.jalmeza.game.session;

import java.security.SecureRandom;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.core.GameType;
import org.jalmeza.game.poker.PokerBot;
import org.jalmeza.game.poker.PokerGame;

/** Poker table; the rules live in {@link PokerGame}, and bots fill every seat
 * after the human players. */
public final class PokerSession extends GameSession {
    private static final int BOT_DELAY = 25;
    private static final int DRAW_DELAY = 30;
    private static final int HAND_OVER_DELAY = 100;

    private final Random rnd = new SecureRandom();
    private PokerGame game;
    private long botDue = -1;
    private long nextHandDue = -1;

    public PokerSession(int bet, boolean vsBot, int difficulty, int seats, int variant) {
        super(GameType.POKER, bet, vsBot, difficulty, seats, variant);
    }

    @Override
    public void start(long now) {
        game = new PokerGame(variant, seats, bet, rnd);
        game.startHand();
        afterChange(null, now);
    }

    private boolean isBot(int seat) { return seat >= humans(); }

    @Override
    public void handleMove(MinecraftServer server, int idx, int action, int amount, int unused, long now) {
        if (ended || withdrawPending() || game.phase == PokerGame.Phase.HAND_OVER) return;
        boolean ok = game.phase == PokerGame.Phase.BETTING ? action <= 2 && game.act(idx, action, amount)
                : action == 3 && game.drawCards(idx, amount);
        if (!ok) { SessionManager.sync(server, this, 0); return; }
        lastActivity = now;
        afterChange(server, now);
    }

    private void afterChange(MinecraftServer server, long now) {
        botDue = -1; nextHandDue = -1;
        if (game.phase == PokerGame.Phase.HAND_OVER) {
            boolean over = game.gameOver();
            for (int i = 0; i < humans(); i++) if (game.seats[i].chips <= 0) over = true;
            if (over && server != null) { SessionManager.finish(server, this, 0, "gameover"); return; }
            nextHandDue = now + HAND_OVER_DELAY;
        } else if (game.phase == PokerGame.Phase.DRAW) {
            botDue = now + DRAW_DELAY;
        } else if (isBot(game.toAct)) {
            botDue = now + BOT_DELAY;
        }
        if (server != null) SessionManager.sync(server, this, 0);
    }

    @Override
    public void tick(MinecraftServer server, long now) {
        if (withdrawPending()) return;
        if (nextHandDue >= 0 && now >= nextHandDue) {
            nextHandDue = -1;
            game.startHand();
            afterChange(server, now);
            return;
        }
        if (botDue < 0 || now < botDue) return;
        botDue = -1;
        if (game.phase == PokerGame.Phase.DRAW) {
            for (int i = humans(); i < seats; i++)
                if (!game.seats[i].folded && !game.seats[i].drawn)
                    game.drawCards(i, PokerBot.drawMask(game, i));
        } else if (game.phase == PokerGame.Phase.BETTING && isBot(game.toAct)) {
            int seat = game.toAct;
            int[] d = PokerBot.decide(game, seat, difficulty, rnd);
            if (!game.act(seat, d[0], d[1]) && !game.act(seat, 1, 0)) game.act(seat, 0, 0);
            lastActivity = now;
        }
        afterChange(server, now);
    }

    /** Each player leaves with their chip stack; on a resignation the resigning
     * player's stack goes to the other player. */
    @Override
    public long[] payouts(int winner, String reason) {
        game.refundHand();
        long[] p = new long[2];
        for (int i = 0; i < 2; i++) if (players[i] != null) p[i] = game.seats[i].chips;
        if (reason.equals("resign")) {
            int loser = withdrew[0] && !withdrew[1] ? 0
                    : withdrew[1] && !withdrew[0] ? 1 : (winner == 0 ? 1 : 0);
            if (players[loser] != null) {
                long forfeit = p[loser]; p[loser] = 0;
                int other = 1 - loser;
                if (players[other] != null) p[other] += forfeit;
            }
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
        t.putLong("toCall", game.toCall(viewer));
        t.putLong("maxTo", game.maxTo(viewer));
        t.putBoolean("sd", game.showdown);
        for (int i = 0; i < seats; i++) {
            PokerGame.Seat s = game.seats[i];
            t.putLong("c" + i, s.chips);
            t.putLong("b" + i, s.bet);
            t.putInt("f" + i, (s.folded ? 1 : 0) | (s.allIn ? 2 : 0) | (s.revealed ? 4 : 0) | (s.drawn ? 8 : 0)
                    | (s.folded && s.chips <= 0 ? 16 : 0));
            t.putString("a" + i, s.last);
            t.putInt("k" + i, s.hole.size());
            boolean visible = i == viewer || (game.showdown && s.revealed);
            t.putIntArray("h" + i, visible ? game.holeCards(i) : new int[0]);
        }
        long[] aw = new long[game.awards.size() * 3];
        for (int i = 0; i < game.awards.size(); i++) System.arraycopy(game.awards.get(i), 0, aw, i * 3, 3);
        t.putLongArray("aw", aw);
    }
}
