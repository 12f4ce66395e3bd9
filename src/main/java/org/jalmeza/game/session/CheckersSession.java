/*
 * Runs one checkers match over a shared CheckersBoard, rotating the turn index through every seat,
 * where seats numbered below humans() are players and higher seats are bots. Human moves arrive
 * through handleMove, and bot moves fire from tick once botDue is reached. Both paths go through
 * after, which checks for a win or the move cap, advances the turn, re-arms the bot timer and
 * syncs clients. gameSnapshot serialises the board for display.
 */
package org.jalmeza.game.session;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.checkers.CheckersAI;
import org.jalmeza.game.checkers.CheckersBoard;
import org.jalmeza.game.core.GameType;

public final class CheckersSession extends GameSession {
    private static final int BOT_DELAY = 24;
    private static final int MAX_MOVES = 600;

    private CheckersBoard board;
    private int turn;
    private int moves;
    /**
     * Squares of the most recent applied move, kept for client highlighting; -1 before any move.
     */
    private int lastFrom = -1, lastTo = -1;
    /**
     * Tick at which the bot seat to move should play, or -1 when no bot move is pending.
     */
    private long botDue = -1;

    public CheckersSession(int bet, boolean vsBot, int difficulty, int seats) {
        super(GameType.CHECKERS, bet, vsBot, difficulty, seats, 0);
    }

    @Override public void start(long now) { board = new CheckersBoard(seats); scheduleBot(now); }
    /**
     * Arms the timer only when the seat to move is a bot, e.g. humans() = 1 and turn = 1 gives now
     * + 24; a human turn clears it to -1.
     */
    private void scheduleBot(long now) { botDue = turn >= humans() ? now + BOT_DELAY : -1; }

    @Override
    public void handleMove(MinecraftServer server, int idx, int from, int to, int unused, long now) {
        if (ended || withdrawPending() || idx != turn) return;
        // An illegal move only re-syncs, so the client redraws the unchanged board.
        if (!board.move(idx, from, to)) { SessionManager.sync(server, this, 0); return; }
        lastFrom = from; lastTo = to; lastActivity = now;
        after(server, now);
    }

    @Override
    public void tick(MinecraftServer server, long now) {
        if (botDue < 0 || now < botDue || withdrawPending() || turn < humans()) return;
        botDue = -1;
        int[] m = CheckersAI.pick(board, turn, difficulty);
        // If the AI finds nothing or its move is rejected, the highlight keeps its old squares,
        // yet after still passes the turn on.
        if (m != null && board.move(turn, m[0], m[1])) { lastFrom = m[0]; lastTo = m[1]; }
        lastActivity = now;
        after(server, now);
    }

    private void after(MinecraftServer server, long now) {
        // A win by any bot seat is reported as 2 rather than its own seat index.
        if (board.hasWon(turn)) { SessionManager.finish(server, this, turn < humans() ? turn : 2, "goal"); return; }
        // Counts plies across all seats, so a game reaching 600 total moves ends with no winner
        // (-1).
        if (++moves >= MAX_MOVES) { SessionManager.finish(server, this, -1, "limit"); return; }
        turn = (turn + 1) % seats;
        scheduleBot(now);
        SessionManager.sync(server, this, 0);
    }

    @Override
    protected void gameSnapshot(CompoundTag t, int viewer) {
        byte[] b = new byte[CheckersBoard.N];
        // Owners are shifted up by one, so an owner of -1 is sent as byte 0.
        for (int i = 0; i < b.length; i++) b[i] = (byte) (board.owner[i] + 1);
        t.putByteArray("b", b);
        t.putInt("turn", turn);
        t.putInt("lf", lastFrom); t.putInt("lt", lastTo);
    }
}
