/*
 * Keeps one outstanding Tetris run per player in RUNS, keyed by UUID. start() stores a fresh seed
 * with the wall-clock start time and sends the seed. submit() removes that entry before any check,
 * so each seed can be redeemed once. A submission passes only if the seed matches, the end tick
 * and input size are within replay limits, enough real time has passed, and the inputs decode.
 * TetrisReplay.run then replays the run, and its lines and score are turned into XP and tokens,
 * clipped against the day counters in the player's TETRIS attachment.
 */
package org.jalmeza.game.solo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.profile.ProfileManager;
import org.jalmeza.game.registry.ModAttachments;
import org.jalmeza.game.tetris.TetrisData;
import org.jalmeza.game.tetris.TetrisGame;
import org.jalmeza.game.tetris.TetrisReplay;
import org.jalmeza.game.token.TokenManager;

// Tetris arcade. Gameplay is client-side; the server hands out a seed per run and validates a
// submitted run by re-simulating its inputs against that seed. A valid run grants score-based
// XP and tokens, both capped per day.
final class TetrisManager {
    /**
     * startMs holds wall-clock milliseconds, not game ticks, and is compared against
     * currentTimeMillis in submit().
     */
    private record Run(long seed, long startMs) {}

    /**
     * A second start() replaces the earlier seed, so a run on the old seed can no longer be
     * submitted.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();

    private TetrisManager() {}

    /**
     * Drops every outstanding run; any later submit for them gets ok=false.
     */
    static void clear() {
        RUNS.clear();
    }

    /**
     * Unknown kinds are ignored without a reply.
     */
    static void handle(ServerPlayer sp, SoloActionPayload p) {
        switch (p.kind()) {
            case SoloActionPayload.INFO -> info(sp);
            case SoloActionPayload.START -> start(sp);
            case SoloActionPayload.SUBMIT -> submit(sp, p.data());
            default -> {}
        }
    }

    /**
     * Days since the epoch, so the day rolls over at midnight UTC.
     */
    private static long today() {
        return System.currentTimeMillis() / 86_400_000L;
    }

    /**
     * forDay zeroes the counters when the stored day is stale but does not save them; they are
     * persisted only when submit() calls setData.
     */
    private static TetrisData data(ServerPlayer sp) {
        return sp.getData(ModAttachments.TETRIS).forDay(today());
    }

    /**
     * Sent even when Tetris is disabled, so the client can read the enabled flag.
     */
    private static void info(ServerPlayer sp) {
        GameConfig c = GameConfig.get();
        TetrisData d = data(sp);
        CompoundTag t = new CompoundTag();
        t.putString("t", "info");
        t.putBoolean("enabled", c.enabled(GameType.TETRIS));
        t.putLong("best", d.best());
        t.putInt("games", d.games());
        t.putLong("lines", d.lines());
        t.putInt("xpToday", d.xpToday());
        t.putInt("xpCap", c.tetrisXpDailyCap);
        SoloManager.send(sp, "tetris", t);
    }

    private static void start(ServerPlayer sp) {
        // When disabled, the reply is info with enabled=false and no seed is issued.
        if (!GameConfig.get().enabled(GameType.TETRIS)) {
            info(sp);
            return;
        }
        long seed = sp.getRandom().nextLong();
        RUNS.put(sp.getUUID(), new Run(seed, System.currentTimeMillis()));
        CompoundTag t = new CompoundTag();
        t.putString("t", "seed");
        t.putLong("seed", seed);
        SoloManager.send(sp, "tetris", t);
    }

    private static void submit(ServerPlayer sp, CompoundTag d) {
        // Removing first means a rejected submission also uses up the run; the client must call
        // start() again.
        Run run = RUNS.remove(sp.getUUID());
        CompoundTag res = new CompoundTag();
        res.putString("t", "result");
        int end = d.getInt("end");
        byte[] in = d.getByteArray("in");
        List<int[]> inputs = null;
        // The byte-length cap is checked before decoding; decode() enforces its own input-count
        // limit.
        boolean ok = run != null
                && run.seed() == d.getLong("seed")
                && end >= 0 && end <= TetrisReplay.MAX_TICKS
                && in.length <= TetrisReplay.MAX_INPUTS * 5;
        // The run must also be plausible by the wall clock (20 ticks/s with margin).
        if (ok && System.currentTimeMillis() - run.startMs() < end * 50L * 0.8) ok = false;
        if (ok) {
            inputs = TetrisReplay.decode(in);
            ok = inputs != null;
        }
        if (!ok) {
            res.putBoolean("ok", false);
            SoloManager.send(sp, "tetris", res);
            return;
        }
        // The replay stops at the claimed end tick or at game over, whichever comes first.
        TetrisGame g = TetrisReplay.run(run.seed(), inputs, end);
        GameConfig c = GameConfig.get();
        TetrisData old = data(sp);
        // Example: 25 lines at 10 XP per line gives 250; with a cap of 300 and 200 already earned,
        // xp is 100; the max(0, …) keeps xp at zero when the cap is already passed.
        int xp = (int) Math.max(0, Math.min((long) g.lines * c.tetrisXpPerLine,
                c.tetrisXpDailyCap - old.xpToday()));
        // score / 1000 is integer division, so a score of 12,345 counts as 12 units of
        // tetrisTokensPer1000.
        int tokens = (int) Math.max(0, Math.min((long) (g.score / 1000) * c.tetrisTokensPer1000,
                c.tetrisTokensDailyCap - old.tokensToday()));
        // Only a strictly higher score counts as a record.
        boolean record = g.score > old.best();
        // old.day is already today after forDay, so saving it keeps the counters tied to this day.
        sp.setData(ModAttachments.TETRIS, new TetrisData(
                Math.max(old.best(), g.score), old.games() + 1, old.lines() + g.lines,
                old.day(), old.xpToday() + xp, old.tokensToday() + tokens));
        if (xp > 0) ProfileManager.grantXp(sp, xp);
        if (tokens > 0) TokenManager.add(sp, tokens);

        res.putBoolean("ok", true);
        res.putLong("score", g.score);
        res.putInt("lines", g.lines);
        res.putInt("level", g.level);
        res.putInt("xp", xp);
        res.putInt("tokens", tokens);
        res.putBoolean("record", record);
        res.putLong("best", Math.max(old.best(), g.score));
        SoloManager.send(sp, "tetris", res);
    }
}
