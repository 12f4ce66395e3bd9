/*
 * Runs a two-player chess match where index 0 is white and 1 is black, and the bot, when present,
 * always plays black. A client request is matched against the board's generated legal moves. The
 * chosen move then goes into play, which applies it and checks for mate, draws and threefold
 * repetition. If the game continues, play either syncs clients or schedules the bot's reply, which
 * tick later performs through the same play path. The seen map is shared state that counts each
 * position key reached.
 */
package org.jalmeza.game.session;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.chess.ChessAI;
import org.jalmeza.game.chess.ChessBoard;
import org.jalmeza.game.core.GameType;

/** Chess session; the bot plays on a delayed tick. */
public final class ChessSession extends GameSession {
    private static final int BOT_DELAY_TICKS = 20;

    /**
     * Built at field initialisation, before the constructor body runs, so the starting position
     * key can be seeded there.
     */
    private final ChessBoard board = ChessBoard.initial();
    /** Occurrence counts for threefold-repetition detection. */
    private final Map<String, Integer> seen = new HashMap<>();
    private int lastFrom = -1, lastTo = -1;
    private long botDue = -1;

    public ChessSession(int bet, boolean vsBot, int difficulty) {
        super(GameType.CHESS, bet, vsBot, difficulty);
        // Seeding the start position with 1 means returning to it twice more reaches the
        // repetition count of 3.
        seen.put(board.positionKey(), 1);
    }

    @Override
    public void handleMove(MinecraftServer server, int idx, int from, int to, int promo, long now) {
        if (ended || withdrawPending()) return;
        if (idx != (board.white ? 0 : 1)) return; // not your turn
        // Match the request against the generated legal moves; a promotion choice
        // outside N..Q takes a queen.
        int chosen = -1;
        for (int m : board.legalMoves()) {
            if (ChessBoard.from(m) != from || ChessBoard.to(m) != to) continue;
            int mp = ChessBoard.promo(m);
            // Non-promotion moves match whatever promo holds, while promotion moves match only the
            // requested piece or the queen default.
            if (mp == 0 || mp == promo || (mp == ChessBoard.Q && (promo < ChessBoard.N || promo > ChessBoard.Q))) {
                chosen = m;
                break;
            }
        }
        // No matching legal move: re-syncing restores the client's view instead of applying
        // anything.
        if (chosen < 0) { SessionManager.sync(server, this, 0); return; }
        play(server, chosen, now);
    }

    private void play(MinecraftServer server, int m, long now) {
        board.apply(m);
        lastFrom = ChessBoard.from(m);
        lastTo = ChessBoard.to(m);
        lastActivity = now;

        // apply has already flipped the side to move, so white to move now means black (1) just
        // moved.
        int moverIdx = board.white ? 1 : 0;
        ChessBoard.Status st = board.status();
        // The count is merged before the status checks, so every position reached is recorded even
        // when the game ends on it.
        int count = seen.merge(board.positionKey(), 1, Integer::sum);
        if (st == ChessBoard.Status.CHECKMATE) {
            SessionManager.finish(server, this, moverIdx, "checkmate");
        } else if (st == ChessBoard.Status.STALEMATE) {
            SessionManager.finish(server, this, -1, "stalemate");
        } else if (st == ChessBoard.Status.FIFTY) {
            SessionManager.finish(server, this, -1, "fifty");
        } else if (st == ChessBoard.Status.MATERIAL) {
            SessionManager.finish(server, this, -1, "material");
        } else if (count >= 3) {
            SessionManager.finish(server, this, -1, "repetition");
        } else {
            // The bot reply is armed only when black is now to move in a bot game.
            if (vsBot && !board.white) botDue = now + BOT_DELAY_TICKS;
            SessionManager.sync(server, this, 0);
        }
    }

    @Override
    public void tick(MinecraftServer server, long now) {
        if (!vsBot || ended || botDue < 0 || now < botDue) return;
        if (board.white || withdrawPending()) return;
        // The timer is cleared before picking, so a 0 result (no move) is not retried on later
        // ticks.
        botDue = -1;
        int m = ChessAI.pick(board, difficulty);
        if (m != 0) play(server, m, now);
    }

    @Override
    protected void gameSnapshot(CompoundTag t) {
        t.putString("fen", board.toFen());
        t.putInt("lf", lastFrom);
        t.putInt("lt", lastTo);
        // Side to move as a seat index, matching the check in handleMove.
        t.putInt("turn", board.white ? 0 : 1);
    }
}
