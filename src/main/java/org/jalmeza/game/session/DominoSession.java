/*
 * Wraps a DominoGame in a table session. Human moves come in through handleMove. Seats numbered at
 * or above humans() are played by the bot from tick, after a delay timed by botDue. After every
 * successful move, after() either closes the match through SessionManager.finish or schedules the
 * next bot turn and pushes a sync. gameSnapshot turns the game into NBT for one viewer.
 */
package org.jalmeza.game.session;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.core.GameType;
import org.jalmeza.game.domino.DominoGame;

/**
 * Partida de dominó. Los turnos de los asientos de bot se resuelven en {@link #tick}
 * pasados {@link #BOT_DELAY} ticks; si la jugada elegida no es válida, el bot pasa.
 */
public final class DominoSession extends GameSession {

    /**
     * Measured in server ticks, so 30 ticks is the 1.5 s at 20 ticks per second.
     */
    private static final int BOT_DELAY = 30;        // ~1.5 s "pensando"

    private final Random rnd = new Random();
    private DominoGame game;
    /**
     * Tick at which the pending bot move fires; -1 means no bot move is scheduled.
     */
    private long botDue = -1;

    public DominoSession(int bet, boolean vsBot, int difficulty, int seats) {
        super(GameType.DOMINO, bet, vsBot, difficulty, seats, 0);
    }

    @Override
    public void start(long now) {
        game = new DominoGame(seats, rnd);
        scheduleBot(now);
    }

    private void scheduleBot(long now) {
        // A bot turn is scheduled only while the game is running and the seat to move belongs to a
        // bot. With 1 human, turn 2 at tick 100 gives botDue 130.
        botDue = (!game.over && game.turn >= humans()) ? now + BOT_DELAY : -1;
    }

    @Override
    public void handleMove(MinecraftServer server, int idx, int a, int b, int c, long now) {
        // The a argument picks the action: 0 plays tile b at end c, 1 draws and 2 passes. Any
        // other value evaluates to false and takes the resync path.
        if (ended || withdrawPending() || game.over || idx < 0) return;
        boolean ok = a == DominoGame.PLAY ? game.play(idx, b, c)
                : a == DominoGame.DRAW ? game.draw(idx)
                : a == DominoGame.PASS && game.pass(idx);
        if (!ok) {                          // jugada inválida → resincronizar (anti-cheat)
            SessionManager.sync(server, this, 0);
            return;
        }
        lastActivity = now;
        after(server, now);
    }

    @Override
    public void tick(MinecraftServer server, long now) {
        // The guard repeats the game checks, so a stale botDue never makes a move for a human seat
        // or for a finished game.
        if (botDue < 0 || now < botDue || withdrawPending() || game.over || game.turn < humans()) return;
        botDue = -1;
        int seat = game.turn;
        int[] m = game.bot(seat, difficulty);
        boolean ok = m[0] == DominoGame.PLAY ? game.play(seat, m[1], m[2])
                : m[0] == DominoGame.DRAW ? game.draw(seat) : game.pass(seat);
        // If the bot's move is rejected, the seat passes so the turn still advances and the next
        // bot turn can be scheduled.
        if (!ok) game.pass(seat);           // el bot jamás se queda colgado
        lastActivity = now;
        after(server, now);
    }

    private void after(MinecraftServer server, long now) {
        if (game.over) {
            // asiento humano ganador; 2 = ganó un bot; -1 = sin ganador
            int w = game.winner < 0 ? -1 : (game.winner < humans() ? game.winner : 2);
            SessionManager.finish(server, this, w, game.blocked ? "domino_blocked" : "domino_out");
            return;
        }
        scheduleBot(now);
        SessionManager.sync(server, this, 0);
    }

    @Override
    protected void gameSnapshot(CompoundTag t, int viewer) {
        // A negative viewer is clamped to seat 0, so the "hand" entry always reads an existing
        // seat.
        int v = Math.max(0, viewer);
        t.putInt("turn", game.turn);
        t.putInt("pool", game.boneyard.size());
        t.putInt("el", game.endLeft());
        t.putInt("er", game.endRight());
        t.putInt("last", game.lastTile);
        int pm = 0;
        for (int i = 0; i < seats; i++) {
            t.putInt("hc" + i, game.hands.get(i).size());
            // One bit per seat marks a pass; seats 0 and 2 passed gives pm=5.
            if (game.passed[i]) pm |= 1 << i;
        }
        t.putInt("pm", pm);
        // Each chain entry is flattened into three consecutive ints, so two tiles give a 6-int
        // array.
        int[] chain = new int[game.chain.size() * 3];
        for (int i = 0; i < game.chain.size(); i++) {
            int[] e = game.chain.get(i);
            chain[i * 3] = e[0];
            chain[i * 3 + 1] = e[1];
            chain[i * 3 + 2] = e[2];
        }
        t.putIntArray("chain", chain);
        if (game.over) {                    // solo al cierre: puntos de cada mano
            for (int i = 0; i < seats; i++) t.putInt("hp" + i, game.handPips(i));
        }
        // Only the viewer's own tiles are sent; the other seats are sent as counts through hcN.
        t.putIntArray("hand", game.hands.get(v).stream().mapToInt(Integer::intValue).toArray());
    }
}
