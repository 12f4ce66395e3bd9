/*
 * Keeps one MinesweeperBoard per player on the server, passes each reveal to it and sends the
 * board back as a tag after every change. start checks the level against the config arrays and
 * replaces any old board. When a reveal ends play, settle books counters, best time and rewards
 * into ArcadeData and adds them to the same tag before it is sent. info reports stats, reward
 * tables, daily totals and the current board, if any.
 */
package org.jalmeza.game.solo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.jalmeza.game.arcade.ArcadeData;
import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.minesweeper.MinesweeperBoard;
import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.profile.ProfileManager;
import org.jalmeza.game.token.TokenManager;

/** Minesweeper: the board runs on the server. Arcade XP/token rewards for a win are capped per day
 * and only count from a minimum time per level. */
final class MinesweeperManager {

    private MinesweeperManager() {}

    /**
     * One board per player; start replaces it, and only clear removes entries.
     */
    private static final Map<UUID, MinesweeperBoard> BOARDS = new HashMap<>();

    static void clear() {
        BOARDS.clear();
    }

    // ---- network dispatch -------------------------------------------------

    static void handle(ServerPlayer sp, SoloActionPayload p) {
        switch (p.kind()) {
            case SoloActionPayload.INFO -> info(sp);
            case SoloActionPayload.START -> start(sp, p.data().getInt("d"));
            case SoloActionPayload.REVEAL -> reveal(sp, p.data().getInt("c"));
            default -> {}
        }
    }

    // ---- actions ---------------------------------------------------------------

    private static CompoundTag boardTag(MinesweeperBoard b, long now) {
        CompoundTag t = new CompoundTag();
        t.putString("t", "board");
        t.putInt("w", b.w);
        t.putInt("h", b.h);
        t.putInt("mines", b.mines);
        t.putInt("level", b.level);
        t.putByteArray("cells", b.cells());
        t.putInt("status", b.status);
        t.putInt("seconds", b.seconds);
        // Elapsed milliseconds are sent only once the board has started; before that the value is
        // -1.
        t.putLong("elapsed", b.started() ? now - b.startMs : -1);
        return t;
    }

    private static void info(ServerPlayer sp) {
        GameConfig c = GameConfig.get();
        ArcadeData d = ArcadeData.of(sp);
        CompoundTag t = new CompoundTag();
        t.putString("t", "info");
        t.putBoolean("enabled", c.enabled(GameType.MINESWEEPER));
        // Three slots, one per level index 0 to 2, filled from the per-level counters.
        int[] best = new int[3];
        int[] wins = new int[3];
        for (int i = 0; i < 3; i++) {
            best[i] = (int) d.get("mines.best." + i);
            wins[i] = (int) d.get("mines.wins." + i);
        }
        t.putIntArray("best", best);
        t.putIntArray("wins", wins);
        t.putIntArray("xpRew", c.minesXp);
        t.putIntArray("tokRew", c.minesTokens);
        t.putIntArray("minSec", c.minesMinSeconds);
        t.putInt("xpToday", (int) d.get("d:mines.xp"));
        t.putInt("xpCap", c.minesXpDailyCap);
        t.putInt("tokToday", (int) d.get("d:mines.tokens"));
        t.putInt("tokCap", c.minesTokensDailyCap);
        MinesweeperBoard b = BOARDS.get(sp.getUUID());
        if (b != null) t.put("board", boardTag(b, System.currentTimeMillis()));
        SoloManager.send(sp, "minesweeper", t);
    }

    private static void start(ServerPlayer sp, int level) {
        GameConfig c = GameConfig.get();
        if (!c.enabled(GameType.MINESWEEPER)) { info(sp); return; }
        // The level must index all three reward tables, so settle can read them without a bounds
        // error.
        if (level < 0 || level >= c.minesMinSeconds.length
                || level >= c.minesXp.length || level >= c.minesTokens.length) { info(sp); return; }
        MinesweeperBoard b = new MinesweeperBoard(level);       // regeneriert bei jedem NEW das Feld
        BOARDS.put(sp.getUUID(), b);
        SoloManager.send(sp, "minesweeper", boardTag(b, System.currentTimeMillis()));
    }

    private static void reveal(ServerPlayer sp, int idx) {
        MinesweeperBoard b = BOARDS.get(sp.getUUID());
        // A reveal on a missing board, or while the game is disabled, gets no reply.
        if (b == null || !GameConfig.get().enabled(GameType.MINESWEEPER)) return;
        long now = System.currentTimeMillis();
        int before = b.status;
        // The board gets the player's random source and the current time; a false return means
        // nothing is sent.
        if (!b.reveal(idx, sp.getRandom(), now)) return;        // tap changed nothing
        CompoundTag t = boardTag(b, now);
        // Booking happens only on the reveal that moves status away from PLAYING, so each finished
        // board is settled once.
        if (before == MinesweeperBoard.PLAYING && b.status != MinesweeperBoard.PLAYING) {
            settle(sp, b, t);                                   // play ends → book results
        }
        SoloManager.send(sp, "minesweeper", t);
    }

    /** Books a finished game; a win at or above the level's minimum time earns
     *  arcade XP/tokens, capped per day. */
    private static void settle(ServerPlayer sp, MinesweeperBoard b, CompoundTag res) {
        GameConfig c = GameConfig.get();
        int lvl = b.level;
        // Every finished game is counted, won or not.
        ArcadeData d = ArcadeData.of(sp).add("mines.games." + lvl, 1L);
        int xp = 0;
        int tokens = 0;
        boolean record = false;
        // Only WON is a win; any other end status only counts the game.
        if (b.status == MinesweeperBoard.WON) {
            d = d.add("mines.wins." + lvl, 1L);
            // A win faster than the level's minimum seconds still counts as a win but sets no best
            // time and earns nothing.
            if (b.seconds >= c.minesMinSeconds[lvl]) {
                long best = d.get("mines.best." + lvl);
                // A stored best of 0 means no time yet. Example: best 0 and 45 s is a record; best
                // 40 and 45 s is not, and min keeps 40.
                record = best == 0 || b.seconds < best;     // lower time = better
                d = d.min("mines.best." + lvl, b.seconds);
                // The reward is the level's value cut to what is left under the daily cap, never
                // below 0.
                xp = (int) Math.max(0, Math.min(c.minesXp[lvl],
                        c.minesXpDailyCap - d.get("d:mines.xp")));
                tokens = (int) Math.max(0, Math.min(c.minesTokens[lvl],
                        c.minesTokensDailyCap - d.get("d:mines.tokens")));
                d = d.add("d:mines.xp", xp).add("d:mines.tokens", tokens);
            }
        }
        // Counters are saved first; XP and tokens are granted after.
        ArcadeData.save(sp, d);
        if (xp > 0) ProfileManager.grantXp(sp, xp);
        if (tokens > 0) TokenManager.add(sp, tokens);
        // Results go into the caller's board tag, so they arrive in the same packet as the final
        // board.
        res.putInt("xp", xp);
        res.putInt("tokens", tokens);
        res.putBoolean("record", record);
        res.putInt("best", (int) d.get("mines.best." + lvl));
        res.putInt("wins", (int) d.get("mines.wins." + lvl));
    }

}
