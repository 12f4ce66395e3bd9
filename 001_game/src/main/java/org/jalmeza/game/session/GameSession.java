package org.jalmeza.game.session;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.core.GameType;

/**
 * Server-side state for one game table; subclasses implement the game rules,
 * player moves arrive via {@link #handleMove} and bot moves run from {@link #tick}.
 */
public abstract class GameSession {

    /** Idle allowance in ticks (5 minutes at 20 TPS). */
    public static final int IDLE_TICKS = 20 * 60 * 5;
    /** Withdrawal window in ticks. */
    public static final int WITHDRAW_WINDOW = 200;

    public final GameType type;
    public final int bet;
    public final boolean vsBot;
    public final int difficulty;
    public final int seats;  // seat count, bots included
    public final int variant; // game-specific variant
    public final UUID[] players = new UUID[2];
    public final String[] names = {"", ""};

    public boolean ended;
    public int winner = -1;      // head index, or -1 for a draw / money-back
    public String reason = "";
    public final long[] net = new long[2]; // coins won (+) / lost (-), per head
    public final long[] xpGain = new long[2]; // XP awarded to each head at settlement
    public long lastActivity;

    /** One flag per head that has withdrawn. */
    public final boolean[] withdrew = new boolean[2];
    public long withdrawDeadline = -1;

    protected GameSession(GameType type, int bet, boolean vsBot, int difficulty) {
        this(type, bet, vsBot, difficulty, 2, 0);
    }

    protected GameSession(GameType type, int bet, boolean vsBot, int difficulty, int seats, int variant) {
        this.type = type;
        this.bet = bet;
        this.vsBot = vsBot;
        this.difficulty = difficulty;
        this.seats = seats;
        this.variant = variant;
    }

    /** Head index for a player, or -1. */
    public int indexOf(UUID id) {
        for (int i = 0; i < 2; i++) if (id.equals(players[i])) return i;
        return -1;
    }

    /** Number of real (non-bot) players seated. */
    public int humans() { return (players[0] != null ? 1 : 0) + (players[1] != null ? 1 : 0); }

    /** Display name for a seat (bots fill the trailing seats). */
    public String seatName(int seat) {
        int h = humans();
        return seat < h ? names[seat] : "BOT " + (seat - h + 1);
    }

    public boolean withdrawPending() { return withdrawDeadline >= 0; }

    /** Hook for game setup; does nothing by default. */
    public void start(long now) {}

    /** Apply a move submitted by head {@code idx}. */
    public abstract void handleMove(MinecraftServer server, int idx, int from, int to, int promo, long now);

    /** Server-thread tick; does nothing by default. */
    public void tick(MinecraftServer server, long now) {}

    /** Per-head payout given the result: the stake back on a draw, the whole pot
     * to the winner, nothing otherwise. Games may override this. */
    public long[] payouts(int winner, String reason) {
        long[] p = new long[2];
        long pot = (long) bet * seats;
        for (int i = 0; i < 2; i++) {
            if (players[i] == null) continue;
            p[i] = winner == -1 ? bet : winner == i ? pot : 0L;
        }
        return p;
    }

    /** Serialize the visible game state into the snapshot tag. */
    protected void gameSnapshot(CompoundTag t) {}

    /** Viewer-aware overload (card games hide opponents' hands). */
    protected void gameSnapshot(CompoundTag t, int viewer) { gameSnapshot(t); }

    /** Full snapshot for {@code viewer} (HEAD index, or -1 to spectate), including
     * outcome, net, and idle time. */
    public final CompoundTag snapshot(int viewer, long now) {
        CompoundTag t = new CompoundTag();
        t.putString("game", type.id);
        t.putInt("bet", bet);
        t.putInt("me", viewer);
        t.putString("n0", names[0]);
        t.putString("n1", names[1]);
        t.putBoolean("bot", vsBot);
        t.putInt("diff", difficulty);
        t.putInt("seats", seats);
        t.putInt("variant", variant);
        for (int i = 0; i < seats; i++) t.putString("sn" + i, seatName(i));
        t.putBoolean("ended", ended);
        if (ended) {
            long myNet = net[Math.max(0, viewer)];
            t.putInt("out", myNet > 0 ? 1 : myNet < 0 ? 2 : 3); // 1 win, 2 loss, 3 draw (spectator: by seat-0 net)
            t.putString("reason", reason);
            t.putLong("net", myNet);
            t.putLong("xp", xpGain[Math.max(0, viewer)]);
        }
        t.putBoolean("w0", withdrew[0]);
        t.putBoolean("w1", withdrew[1]);
        t.putInt("wdLeft", withdrawDeadline < 0 ? 0 : (int) Math.max(0, withdrawDeadline - now));
        t.putInt("idleLeft", (int) Math.max(0, IDLE_TICKS - (now - lastActivity)));
        gameSnapshot(t, viewer);
        return t;
    }
}
