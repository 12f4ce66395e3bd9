package org.jalmeza.game.session;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;

/** Base server-side game instance: two player slots and the move protocol. */
public abstract class GameSession {

    public final UUID id = UUID.randomUUID();
    public final GameType type;
    public final int bet;
    public final boolean vsBot;
    public final int difficulty;
    /** Seat count, including bot-filled seats. */
    public final int seats;
    /** Game-specific rule variant. */
    public final int variant;

    /** Player slots (null = empty). */
    public final UUID[] players = new UUID[2];
    /**
     * Empty strings rather than null, so snapshot can write both names before the seats are
     * filled.
     */
    public final String[] names = {"", ""};

    /** Set once the match has concluded. */
    public boolean ended;
    /** Winning slot, or -1 for a draw. */
    public int winner = -1;
    /** Why it ended, e.g. "resign" or "gameover". */
    public String reason = "";
    /** Net tokens per slot from the last conclusion (win +, loss −, draw 0). */
    public final long[] net = new long[2];
    /** XP granted per slot from the last conclusion. */
    public final long[] xpGain = new long[2];

    /** gameTime of the last accepted move — drives the idle timer. */
    public long lastActivity;

    /** Slots that have withdrawn. */
    public final boolean[] withdrew = new boolean[2];
    /** gameTime when the withdrawal forfeit fires, or -1 when none is pending. */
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

    public int indexOf(UUID player) {
        // Only the two human slots are searched; a bot seat or a player not seated gives -1.
        for (int i = 0; i < 2; i++) if (player.equals(players[i])) return i;
        return -1;
    }

    /** Number of human slots filled. */
    public int humans() {
        // Humans fill slots from 0 upward, which seatName and the bot checks rely on when they
        // treat every seat at or past this count as a bot.
        return (players[0] != null ? 1 : 0) + (players[1] != null ? 1 : 0);
    }

    /** Display name for a seat index; seats beyond the humans render as "BOT n". */
    public String seatName(int seat) {
        int h = humans();
        // With 1 human in 4 seats, seat 0 is the human and seats 1, 2, 3 show as "BOT 1", "BOT 2"
        // and "BOT 3".
        return seat < h ? names[seat] : "BOT " + (seat - h + 1);
    }

    /** A withdrawal forfeit countdown is running. */
    public boolean withdrawPending() {
        return withdrawDeadline >= 0;
    }

    /** Called once when the session starts. */
    public void start(long now) {
    }

    /**
     * Applies a player action. {@code slot} is the acting seat index; values a/b/c are
     * move-specific.
     */
    public abstract void handleMove(MinecraftServer server, int slot, int a, int b, int c, long now);

    /** Called every server tick for timers. */
    public void tick(MinecraftServer server, long now) {
    }

    /**
     * Tokens each slot takes from the bet pool at conclusion. Bot seats' bets are added to the
     * winner's pot only at the configured bot payout percentage; a draw returns each bet.
     * Subclasses with settled money state override this.
     */
    public long[] payouts(int winner, String reason) {
        long[] p = new long[2];
        // Example: bet 100, 4 seats, 1 human, 50% payout gives botShare 300 and pot 400 - 300 +
        // 150 = 250.
        long botShare = (long) bet * (seats - humans());
        long pot = (long) bet * seats - botShare + botShare * GameConfig.get().botPayoutPercent / 100L;
        for (int i = 0; i < 2; i++) {
            // On a draw each human gets only their own bet back; on a loss a human gets 0.
            if (players[i] != null) p[i] = winner == -1 ? bet : winner == i ? pot : 0;
        }
        return p;
    }

    /** Appends game-specific state to the snapshot tag. */
    protected void gameSnapshot(CompoundTag t) {
    }

    /** Viewer-aware variant; {@code viewer} is the requesting seat or -1.
     * Default: seat-blind {@link #gameSnapshot(CompoundTag)}. */
    protected void gameSnapshot(CompoundTag t, int viewer) {
        gameSnapshot(t);
    }

    /** Full client view of the session, tailored to perspective {@code viewer}. */
    public final CompoundTag snapshot(int viewer, long now) {
        // Stored before gameSnapshot runs so subclass countdowns use the same clock as the fields
        // written here.
        snapNow = now;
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
        // Seat names are written for every seat, bots included, unlike n0 and n1, which cover only
        // the two human slots.
        for (int i = 0; i < seats; i++) t.putString("sn" + i, seatName(i));
        t.putBoolean("ended", ended);
        if (ended) {
            // A spectator (viewer -1) sees slot 0's result, because the index is clamped to 0.
            long myNet = net[Math.max(0, viewer)];
            // Outcome codes: 1 is a gain, 2 a loss and 3 zero net, so a draw or a break-even shows
            // as 3.
            t.putInt("out", myNet > 0 ? 1 : myNet < 0 ? 2 : 3);
            t.putString("reason", reason);
            t.putLong("net", myNet);
            t.putLong("xp", xpGain[Math.max(0, viewer)]);
        }
        t.putBoolean("w0", withdrew[0]);
        t.putBoolean("w1", withdrew[1]);
        // 0 when no withdrawal is pending, and never negative once the deadline has passed.
        t.putInt("wdLeft", withdrawDeadline < 0 ? 0 : (int) Math.max(0, withdrawDeadline - now));
        t.putInt("idleLeft", (int) Math.max(0,
                GameConfig.get().idleTicks() - (now - lastActivity)));
        gameSnapshot(t, viewer);
        return t;
    }

    /** Server time captured at the start of snapshot() for countdown fields. */
    protected long snapNow;
}
