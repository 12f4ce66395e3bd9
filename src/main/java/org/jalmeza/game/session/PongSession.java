/*
 * Runs a real-time pong match. Paddle input only sets a direction in handleMove. Each server tick
 * advances PongGame and then either finishes the session or broadcasts a fresh snapshot. The
 * snapshot packs paddles, score and effects into one int array and the balls into a second array.
 */
package org.jalmeza.game.session;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.jalmeza.game.core.GameType;
import org.jalmeza.game.pong.PongGame;

/**
 * Juego en vivo con bucle propio: las direcciones de pala se aplican al instante y el
 * estado se difunde cada tick.
 */
public final class PongSession extends GameSession {
    private PongGame game;

    public PongSession(int bet, boolean vsBot, int difficulty, int variant) {
        super(GameType.PONG, bet, vsBot, difficulty, 2, variant);
    }

    @Override
    public void start(long now) {
        game = new PongGame(variant, difficulty, vsBot, new Random().nextLong());
    }

    @Override
    public void handleMove(MinecraftServer server, int idx, int a, int b, int c, long now) {
        // Only seats 0 and 1 can steer, and input is ignored once a winner exists.
        if (ended || idx < 0 || idx > 1 || game.winner >= 0) return;
        game.setDir(idx, a);
        lastActivity = now;
    }

    @Override
    public void tick(MinecraftServer server, long now) {
        if (ended || withdrawPending() || game.winner >= 0) return;
        boolean scored = game.tick();
        if (scored) lastActivity = now; // un tanto refresca el reloj de inactividad
        if (game.winner >= 0) {
            // A winning seat below humans() is reported as itself, and a bot win as 2.
            SessionManager.finish(server, this, game.winner < humans() ? game.winner : 2, "pong_score");
        } else {
            // el snapshot cambia cada tick (palas/bola)
            SessionManager.sync(server, this, 0);
        }
    }

    @Override
    protected void gameSnapshot(CompoundTag t) {
        // Fixed 17-int layout; the client must read the same order.
        t.putIntArray("p", new int[]{game.padY[0], game.padY[1], game.paddleH(0), game.paddleH(1),
            game.score[0], game.score[1], game.orbX, game.orbY, game.fxType, game.fxWho, game.slow,
            game.big[0], game.big[1], game.small[0], game.small[1], game.dir[0], game.dir[1]});
        // Five ints per ball (x, y, vx, vy, wait), so 2 balls give 10 ints.
        int[] b = new int[game.nBalls * 5];
        for (int i = 0; i < game.nBalls; i++) {
            b[i * 5] = game.bx[i];
            b[i * 5 + 1] = game.by[i];
            b[i * 5 + 2] = game.vx[i];
            b[i * 5 + 3] = game.vy[i];
            b[i * 5 + 4] = game.wait[i];
        }
        t.putIntArray("b", b);
    }
}
