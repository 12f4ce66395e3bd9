/*
 * Runs one UNO table on the server: UnoGame holds the rules and state, while this session routes
 * player moves and timed bot turns into it. Both paths end in after(), which either finishes the
 * session once a winner exists or resets the bot timer and syncs state. Seats below humans() are
 * players and higher seats are bots, which tick() drives once botDue passes.
 */
package org.jalmeza.game.session;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.core.GameType;
import org.jalmeza.game.uno.UnoGame;

/** Server-authoritative UNO: variable seats; bots take turns automatically after a 1.5 s beat. */
public final class UnoSession extends GameSession {

    private static final int BOT_DELAY = 30;

    private final Random rnd = new Random();
    private UnoGame game;
    private long botDue = -1;

    public UnoSession(int bet, boolean vsBot, int difficulty, int seats) {
        super(GameType.UNO, bet, vsBot, difficulty, seats, 0);
    }

    @Override
    public void start(long now) {
        game = new UnoGame(seats, rnd);
        scheduleBot(now);
    }

    private void scheduleBot(long now) {
        // With 2 humans, turn 3 is a bot seat, so at now=100 the bot acts at 130; turn 1 gives -1,
        // which tick() treats as no bot pending.
        botDue = game.turn >= humans() ? now + BOT_DELAY : -1;
    }

    @Override
    public void handleMove(MinecraftServer server, int idx, int a, int b, int c, long now) {
        // Moves after the end, during a pending withdraw or after a win are dropped without a
        // sync.
        if (ended || withdrawPending() || game.winner >= 0) return;
        boolean ok = switch (a) {
            case UnoGame.PLAY -> game.play(idx, b, c);
            case UnoGame.DRAW -> game.draw(idx);
            case UnoGame.PASS -> game.pass(idx);
            default -> false;
        };
        // A rejected move still syncs state back but leaves lastActivity and the bot timer
        // unchanged.
        if (!ok) { SessionManager.sync(server, this, 0); return; }
        lastActivity = now;
        after(server, now);
    }

    @Override
    public void tick(MinecraftServer server, long now) {
        if (botDue < 0 || now < botDue || withdrawPending() || game.winner >= 0) return;
        if (game.turn < humans()) return;
        // Cleared before moving so after() can set a fresh deadline if the next seat is also a
        // bot.
        botDue = -1;
        int seat = game.turn;
        int[] m = game.bot(seat, difficulty);
        boolean ok = switch (m[0]) {
            case UnoGame.PLAY -> game.play(seat, m[1], m[2]);
            case UnoGame.DRAW -> game.draw(seat);
            default -> game.pass(seat);
        };
        if (!ok) game.draw(seat); // bot fallback when its move is rejected
        lastActivity = now;
        after(server, now);
    }

    private void after(MinecraftServer server, long now) {
        if (game.winner >= 0) {
            // A human winner reports its own seat; every bot win reports 2.
            SessionManager.finish(server, this, game.winner < humans() ? game.winner : 2, "uno");
        } else {
            scheduleBot(now);
            SessionManager.sync(server, this, 0);
        }
    }

    @Override
    protected void gameSnapshot(CompoundTag t, int viewer) {
        t.putInt("top", game.top());
        t.putInt("color", game.color);
        t.putInt("turn", game.turn);
        t.putInt("dir", game.dir);
        t.putBoolean("drawn", game.drawn);
        t.putInt("drawnCard", game.drawnCard);
        t.putInt("deck", game.deckSize());
        for (int i = 0; i < seats; i++) t.putInt("n" + i, game.hands.get(i).size());
        // viewer must be a valid seat index, and other hands expose only their sizes through the n
        // keys.
        t.putIntArray("hand", game.hands.get(viewer).stream().mapToInt(Integer::intValue).toArray());
    }
}
