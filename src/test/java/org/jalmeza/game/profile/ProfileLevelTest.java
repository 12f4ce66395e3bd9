/*
 * Checks profile levels in three ways: XP granted by the /gameprofile addxp command through a
 * simulated Console, the level curve that ProfileManager computes from the loaded ProfileConfig,
 * and the way ProfileConfig writes, reads and clamps profile.json. config() points the FML paths
 * at the test's temp directory, optionally writes a JSON file and reloads, so each test that
 * depends on settings calls it first. The loaded settings are read through the static
 * ProfileConfig.get(), so the method after each test reloads the defaults for later tests in the
 * same JVM.
 */
package org.jalmeza.game.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileLevelTest {

    /**
     * JUnit gives each test its own empty directory, so one test's profile.json never reaches the
     * next.
     */
    @TempDir Path dir;

    private ProfileConfig config(String json) throws Exception {
        // The paths must point at this directory before reload(), or the file would be read or
        // written elsewhere.
        FMLPaths.loadAbsolutePaths(dir);
        // With null no file is written; if none exists, reload() creates one with the defaults,
        // which the round-trip test reads back.
        if (json != null) {
            Files.createDirectories(dir.resolve("config/game"));
            Files.writeString(dir.resolve("config/game/profile.json"), json);
        }
        return ProfileConfig.reload();
    }

    /** Leaves the defaults in place for whatever runs next in this JVM. */
    @AfterEach
    void defaults() throws Exception {
        // The file is deleted first so the reload falls back to the defaults instead of reading
        // this test's settings again.
        Files.deleteIfExists(dir.resolve("config/game/profile.json"));
        config(null);
    }

    @Test
    void addxpRaisesTheLevelPaysEachRewardCrossedAndBothSurviveARestart() {
        Console c = new Console();
        c.run("net on", "login Alex");
        List<String> out = c.run("/gameprofile addxp @s 500");
        assertNotNull(Console.line(out, "[chat Alex] Level up! You reached level 2."));
        assertNotNull(Console.line(out, "[chat Alex] Level up! You reached level 4."));
        assertNotNull(Console.line(out, "[chat Alex] Gave XP to 1 player(s)."));
        // Levels 1 to 3 cost 100 + 150 + 200 = 450, so 500 XP reaches level 4 with 50 into it and
        // 250 needed.
        assertNotNull(Console.line(out, "level:4,into:50L,needed:250L,xp:500L"));
        // No reward level was crossed, so no balance sync is sent.
        assertNull(Console.line(out, "SyncBalancePayload"));
        // 2700 XP in all reaches level 10: levels 5 and 10 each pay their reward.
        out = c.run("/gameprofile addxp @s 2200");
        assertNotNull(Console.line(out, "You reached level 5 and earned 50 tokens."));
        assertNotNull(Console.line(out, "Level up! You reached level 9."));
        assertNotNull(Console.line(out, "You reached level 10 and earned 100 tokens."));
        assertNotNull(Console.line(out, "SyncBalancePayload[balance=150,"));
        // A restart followed by a fresh login and the Master Token's use shows whether the balance
        // and the XP were kept.
        c.run("restart", "login Alex", "give game:master_token", "hold game:master_token");
        out = c.run("use");
        assertNotNull(Console.line(out, "SyncBalancePayload[balance=150,"));
        // Level 10 needs 100 + 50 * 9 = 550.
        assertNotNull(Console.line(out, "level:10,into:0L,needed:550L,xp:2700L"));
        c.expect("\"Level 10\"", "screen");
    }

    @Test
    void eachLevelCostsBasePlusIncreasePerLevelUpToTheMaximum() throws Exception {
        config(null);
        // With the defaults, need(n) = 100 + 50 * (n - 1), so need(4) = 250.
        assertEquals(100, ProfileManager.need(1));
        assertEquals(250, ProfileManager.need(4));
        assertEquals(new ProfileManager.Level(1, 0, 100), ProfileManager.levelOf(0));
        // 699 minus the 450 spent on levels 1 to 3 leaves 249 of the 250 that level 4 needs, and
        // one more XP makes level 5.
        assertEquals(new ProfileManager.Level(4, 249, 250), ProfileManager.levelOf(699));
        assertEquals(new ProfileManager.Level(5, 0, 300), ProfileManager.levelOf(700));
        config("{\"maxLevel\": 3}");
        // 249 - 100 leaves 149 of level 2's 150.
        assertEquals(new ProfileManager.Level(2, 149, 150), ProfileManager.levelOf(249));
        // At maxLevel the level stops, and into and needed read 0 however much XP there is.
        assertEquals(new ProfileManager.Level(3, 0, 0), ProfileManager.levelOf(250));
        assertEquals(new ProfileManager.Level(3, 0, 0), ProfileManager.levelOf(1_000_000));
    }

    @Test
    void theProfileFileIsWrittenWithDefaultsAndOutOfRangeValuesAreClamped() throws Exception {
        ProfileConfig d = config(null);
        // Default rewards: level to tokens.
        assertEquals(Map.of(5, 50, 10, 100, 15, 250, 20, 500, 25, 750, 30, 1000, 40, 1500, 50, 2500), d.rewards);
        String written = Files.readString(dir.resolve("config/game/profile.json"));
        // Reading the written file back gives the same rewards, so the defaults survive a write
        // and a read.
        assertEquals(d.rewards, config(written).rewards);
        assertEquals(10, ProfileConfig.get().minBetForXp);

        // Each out-of-range value is clamped: base to at least 1, increase, minBetForXp and the
        // win XP to at least 0, maxLevel to at least 1. A non-number draw falls back to 20, and
        // the level 1 entry, the zero reward and the non-numeric key are dropped from the rewards.
        ProfileConfig c = config("{\"xpPerLevelBase\": 0, \"xpPerLevelIncrease\": -5, \"maxLevel\": 0,"
                + " \"minBetForXp\": -1, \"xp\": {\"win\": -3, \"draw\": \"x\"},"
                + " \"levelRewards\": {\"1\": 10, \"3\": 0, \"4\": 25, \"x\": 5}}");
        assertEquals(1, c.xpBase);
        assertEquals(0, c.xpIncrease);
        assertEquals(1, c.maxLevel);
        assertEquals(0, c.minBetForXp);
        assertEquals(0, c.xpWin);
        assertEquals(20, c.xpDraw);
        assertEquals(Map.of(4, 25), c.rewards);
        // A file that isn't valid JSON loads the default rewards.
        assertEquals(d.rewards, config("{ not json").rewards);
    }
}
