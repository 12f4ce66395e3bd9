/*
 * Hands out a random seed for each run and later takes the client's recorded inputs, replaying
 * them on the server with GalagaReplay before any score counts. start stores the seed and start
 * time for the player. submit removes that run, checks it, simulates it and books stats plus
 * capped XP and tokens into ArcadeData. A player has at most one run, and a new start replaces the
 * old one.
 */
package org.jalmeza.game.solo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.jalmeza.game.arcade.ArcadeData;
import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.galaga.GalagaGame;
import org.jalmeza.game.galaga.GalagaReplay;
import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.profile.ProfileManager;
import org.jalmeza.game.token.TokenManager;

/** Galaga arcade mode: a seed is dealt per run; the client plays and submits its inputs as a replay,
 * which the server simulates again before anything counts. Rewards are capped per day. */
final class GalagaManager {

    private GalagaManager() {}

    /**
     * The start time feeds the minimum-duration check in submit.
     */
    private record Run(long seed, long startMs) {}

    private static final Map<UUID, Run> RUNS = new HashMap<>();

    /**
     * Called from the solo shutdown, so open runs do not outlive it.
     */
    static void clear() {
        RUNS.clear();
    }

    // ---- network dispatch -------------------------------------------------

    static void handle(ServerPlayer sp, SoloActionPayload p) {
        switch (p.kind()) {
            case SoloActionPayload.INFO -> info(sp);
            case SoloActionPayload.START -> start(sp);
            case SoloActionPayload.SUBMIT -> submit(sp, p.data());
            default -> {}
        }
    }

    // ---- actions ---------------------------------------------------------------

    private static void info(ServerPlayer sp) {
        GameConfig c = GameConfig.get();
        ArcadeData d = ArcadeData.of(sp);
        CompoundTag t = new CompoundTag();
        t.putString("t", "info");
        t.putBoolean("enabled", c.enabled(GameType.GALAGA));
        t.putLong("best", d.get("galaga.best"));
        t.putLong("games", d.get("galaga.games"));
        t.putLong("wave", d.get("galaga.wave"));
        t.putInt("xpToday", (int) d.get("d:galaga.xp"));
        t.putInt("xpCap", c.galagaXpDailyCap);
        SoloManager.send(sp, "galaga", t);
    }

    private static void start(ServerPlayer sp) {
        if (!GameConfig.get().enabled(GameType.GALAGA)) { info(sp); return; }
        // Drawn from the player's random source; overwriting the map entry means only the latest
        // seed can be submitted.
        long seed = sp.getRandom().nextLong();
        RUNS.put(sp.getUUID(), new Run(seed, System.currentTimeMillis()));
        CompoundTag t = new CompoundTag();
        t.putString("t", "seed");
        t.putLong("seed", seed);
        SoloManager.send(sp, "galaga", t);
    }

    private static void submit(ServerPlayer sp, CompoundTag d) {
        Run run = RUNS.remove(sp.getUUID());        // single use, even on rejection
        CompoundTag res = new CompoundTag();
        res.putString("t", "result");
        int end = d.getInt("end");
        byte[] in = d.getByteArray("in");
        List<int[]> inputs = null;
        // The run must match the dealt seed, stay within the size limits and not be
        // submitted faster than its ticks (50 ms each, 20% tolerance) could have been played.
        boolean ok = run != null && run.seed() == d.getLong("seed")
                && end >= 0 && end <= GalagaGame.MAX_TICKS && in.length <= GalagaReplay.MAX_INPUTS * 5;
        // Example: an end of 6000 ticks needs at least 6000 × 50 × 0.8 = 240000 ms since start; a
        // faster submission is rejected.
        if (ok && System.currentTimeMillis() - run.startMs() < end * 50L * 0.8) ok = false;
        if (ok) {
            // Decoding runs only after the cheap checks pass; a null result rejects the run.
            inputs = GalagaReplay.decode(in);
            ok = inputs != null;
        }
        if (!ok) {
            res.putBoolean("ok", false);
            SoloManager.send(sp, "galaga", res);
            return;
        }
        // Score and wave come only from this server replay, never from values the client sends.
        GalagaGame g = GalagaReplay.run(run.seed(), inputs, end);

        GameConfig c = GameConfig.get();
        ArcadeData old = ArcadeData.of(sp);
        // Rewards per 1000 points of the simulated score, limited by the daily caps.
        long thousands = g.score / 1000;
        // Example: a score of 12345 gives 12 thousands. At 5 XP each that is 60, but with a cap of
        // 100 and 70 already booked only 30 is granted. The max keeps it at 0 once the cap is
        // passed.
        int xp = (int) Math.max(0, Math.min(thousands * c.galagaXpPer1000,
                c.galagaXpDailyCap - old.get("d:galaga.xp")));
        int tokens = (int) Math.max(0, Math.min(thousands * c.galagaTokensPer1000,
                c.galagaTokensDailyCap - old.get("d:galaga.tokens")));
        // Compared with the best from before this run is merged in.
        boolean record = g.score > old.get("galaga.best");
        ArcadeData nd = old
                .max("galaga.best", g.score)
                .add("galaga.games", 1L)
                .max("galaga.wave", g.wave)
                .add("d:galaga.xp", xp)
                .add("d:galaga.tokens", tokens);
        // Stats are saved first, then XP and tokens are granted.
        ArcadeData.save(sp, nd);
        if (xp > 0) ProfileManager.grantXp(sp, xp);
        if (tokens > 0) TokenManager.add(sp, tokens);
        res.putBoolean("ok", true);
        res.putLong("score", g.score);
        res.putInt("wave", g.wave);
        res.putInt("xp", xp);
        res.putInt("tokens", tokens);
        res.putBoolean("record", record);
        res.putLong("best", nd.get("galaga.best"));
        SoloManager.send(sp, "galaga", res);
    }

}
