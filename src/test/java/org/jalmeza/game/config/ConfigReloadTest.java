/*
 * Tests how the game and profile configs are loaded and reloaded. One test runs the console, edits
 * the JSON files written on first use, and checks the reload commands, the synced payloads and the
 * screens. The other calls GameConfig.reload directly on a temporary directory to check defaults,
 * clamping and a malformed file. The AfterEach step reloads defaults so later tests in the same
 * JVM do not see edited values.
 */
package org.jalmeza.game.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.jalmeza.game.Console;
import org.jalmeza.game.core.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigReloadTest {

    @TempDir Path dir;

    /**
     * Points the loader paths at the temp directory, writes game.json only when json is not null,
     * then reloads. With null, whatever file is already there is read, or defaults are written.
     */
    private GameConfig config(String json) throws Exception {
        FMLPaths.loadAbsolutePaths(dir);
        if (json != null) {
            Files.createDirectories(dir.resolve("config/game"));
            Files.writeString(dir.resolve("config/game/game.json"), json);
        }
        return GameConfig.reload();
    }

    /** Leaves the defaults in place for whatever runs next in this JVM. */
    @AfterEach
    void defaults() throws Exception {
        // Deleting the file first makes the reload write fresh defaults again.
        Files.deleteIfExists(dir.resolve("config/game/game.json"));
        config(null);
    }

    @Test
    void theReloadCommandsRereadTheFilesWrittenWithDefaultsOnFirstUse() throws Exception {
        Console c = new Console();
        c.run("login Alex", "give game:master_token", "hold game:master_token", "use");
        Path game = c.dir.resolve("config/game/game.json"), profile = c.dir.resolve("config/game/profile.json");
        // The files only exist once the hub has been opened, and they hold default values.
        assertTrue(Files.readString(game).contains("\"minBet\": 1"));
        assertTrue(Files.readString(profile).contains("\"xpPerLevelBase\": 100"));
        // Chess is disabled and the minimum bet is raised to 20.
        Files.writeString(game, "{\"minBet\": 20, \"enabledGames\": {\"chess\": false}}");
        Files.writeString(profile, "{\"xpPerLevelBase\": 10, \"levelRewards\": {\"2\": 7}}");
        c.run("net on");
        List<String> out = c.run("/gameconfig reload");
        assertNotNull(Console.line(out, "[chat Alex] Game config reloaded."));
        // The synced config carries min 20 and max 0.
        assertNotNull(Console.line(out, "SyncConfigPayload[tag={mask:2045,min:20,max:0}]"));
        out = c.run("/gameprofile reload");
        assertNotNull(Console.line(out, "[chat Alex] Profile config reloaded."));
        assertNotNull(Console.line(out, "needed:10L"));
        assertNotNull(Console.line(out, "rl:[I;2],ra:[I;7]"));
        // With a base of 10, ten XP reaches level 2, which pays the reward of 7 set above.
        c.expect("You reached level 2 and earned 7 tokens.", "/gameprofile addxp @s 10");
        c.run("net off", "key 2");
        out = c.run("screen");
        // Key 2 opens Minigames, where the Play button now shows as inactive and the card reads
        // the new minimum bet.
        assertTrue(Console.line(out, "button \"Play\"").endsWith(" inactive"));
        assertNotNull(Console.line(out, "\"Minimum bet: 20\""));
    }

    @Test
    void outOfRangeSettingsAreClampedAndABadFileGivesTheDefaults() throws Exception {
        GameConfig d = config(null);
        assertTrue(Files.exists(dir.resolve("config/game/game.json")));
        assertEquals(1, d.minBet);
        // A maxBet of 0 is the default.
        assertEquals(0, d.maxBet);
        // Reading back the file the defaults produced gives the same values.
        GameConfig w = config(Files.readString(dir.resolve("config/game/game.json")));
        assertEquals(d.inviteSeconds, w.inviteSeconds);
        assertArrayEquals(d.minesXp, w.minesXp);

        GameConfig c = config("{\"minBet\": 50, \"maxBet\": 20, \"botPayoutPercent\": 150, \"inviteSeconds\": 0,"
                + " \"idleMinutes\": 0, \"withdrawWindowSeconds\": 1, \"tetris\": {\"xpPerLine\": -2},"
                + " \"minesweeper\": {\"xpPerWin\": [5, -2, 9, 40], \"minSeconds\": [1, 2]},"
                + " \"enabledGames\": {\"pong\": false}}");
        assertEquals(50, c.minBet);
        // maxBet below minBet is raised to 50. The other settings are pulled into range: 150%
        // becomes 100, 0 invite seconds become 5, 0 idle minutes become 1, 1 withdraw second
        // becomes 3, and -2 XP per line becomes 0.
        assertEquals(50, c.maxBet);
        assertEquals(100, c.botPayoutPercent);
        assertEquals(5, c.inviteSeconds);
        assertEquals(1, c.idleMinutes);
        assertEquals(3, c.withdrawWindowSeconds);
        assertEquals(0, c.tetrisXpPerLine);
        // The four-entry list is cut to three, with -2 raised to 0. The two-entry minSeconds list
        // comes out as 4, 10, 20.
        assertArrayEquals(new int[]{5, 0, 9}, c.minesXp);
        assertArrayEquals(new int[]{4, 10, 20}, c.minesMinSeconds);
        assertTrue(!c.enabled(GameType.PONG) && c.enabled(GameType.CHESS));

        c = config("{\"minBet\": 0, \"maxBet\": 0, \"botPayoutPercent\": -5}");
        // A minimum bet of 0 becomes 1, maxBet 0 stays 0, and a negative payout becomes 0.
        assertEquals(1, c.minBet);
        assertEquals(0, c.maxBet);
        assertEquals(0, c.botPayoutPercent);
        // A JSON array where an object is expected gives the default values.
        c = config("[1, 2]");
        assertEquals(d.minBet, c.minBet);
        assertEquals(d.botPayoutPercent, c.botPayoutPercent);
    }
}
