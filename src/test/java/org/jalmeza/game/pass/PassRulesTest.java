/*
 * Checks the rules passes rest on. The pass definition is tested directly for its XP curve and for
 * the defaults and limits applied while reading JSON, and through a scripted Console for which
 * pass files load and the order and waiting of level and daily claims. Pass actions are injected
 * as network payloads through the game's own class loader and delivered by the next "tick". The
 * rewind helper edits saved claim times so that waiting hours pass at once.
 */
package org.jalmeza.game.pass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

/** The rules passes rest on: the level curve and claims, daily timing and cycle, pass files. */
class PassRulesTest {

    /**
     * Sends a pass action from the client as the screens would, also where they would not (a stale
     * client), so the server's own checks are reached. It is delivered by the next console word.
     */
    private static void send(Console c, int kind, String id, int a) throws Exception {
        // Reaches the Console's private launcher field and that object's game field, only to get
        // the class loader the game runs under.
        Field lf = Console.class.getDeclaredField("launcher");
        lf.setAccessible(true);
        Object launcher = lf.get(c);
        Field gf = launcher.getClass().getDeclaredField("game");
        gf.setAccessible(true);
        ClassLoader game = gf.get(launcher).getClass().getClassLoader();
        // The payload and network classes are loaded through the game's loader, because the same
        // class loaded by the test's loader would be a different type. Here kind 1 is used for
        // claims and kind 2 for adding XP.
        Object payload = game.loadClass("org.jalmeza.game.network.PassActionPayload")
                .getMethod("of", int.class, String.class, int.class).invoke(null, kind, id, a);
        Class<?> type = game.loadClass("net.minecraft.network.protocol.common.custom.CustomPacketPayload");
        // sendToServer takes varargs, so an empty array of the payload type fills its trailing
        // parameter.
        game.loadClass("net.neoforged.neoforge.network.PacketDistributor")
                .getMethod("sendToServer", type, type.arrayType()).invoke(null, payload, Array.newInstance(type, 0));
    }

    /**
     * Sends a claim for level or day a of the pass id and returns what the next tick prints, which
     * includes the server's reply.
     */
    private static List<String> claim(Console c, String id, int a) throws Exception {
        send(c, 1, id, a);
        return c.run("tick");
    }

    /** Moves Alex's last claim far into the past, as if the claim hours had gone by. */
    private static void rewind(Console c) throws Exception {
        // The player data is edited between logout and login, so Alex comes back with the
        // rewritten claim times.
        c.run("logout");
        try (var files = Files.list(c.dir.resolve("world/playerdata"))) {
            // Every "last:<number>L" in every player file is set to 1, which moves the last claim
            // of every pass at once.
            for (Path f : files.toList()) Files.writeString(f, Files.readString(f).replaceAll("last:\\d+L", "last:1L"));
        }
        c.run("login Alex");
    }

    /**
     * Writes a pass file under config/game/passes named after the id; the tests do this before
     * login or before a reload so that it gets read.
     */
    private static void pass(Console c, String id, String json) throws Exception {
        Path dir = c.dir.resolve("config/game/passes");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(id + ".json"), json);
    }

    @Test
    void levelCurveFollowsBaseAndGrowthUnlessALevelSetsItsOwnXp() {
        // levelOf gives level, XP into that level and XP needed for it. Level 1 costs baseXp = 100
        // and level 2 costs 100 x growth 2 = 200, so 99 XP is level 1 with 99 of 100, 100 XP is
        // level 2 with 0 of 200, and 300 XP reaches the last of three levels, where both progress
        // and need read 0 however much XP there is.
        PassDef d = PassDef.fromJson("t", JsonParser.parseString(
                "{\"baseXp\":100,\"growth\":2,\"levels\":[{},{},{}]}").getAsJsonObject());
        assertArrayEquals(new long[] { 1, 99, 100 }, d.levelOf(99));
        assertArrayEquals(new long[] { 2, 0, 200 }, d.levelOf(100));
        assertArrayEquals(new long[] { 2, 199, 200 }, d.levelOf(299));
        assertArrayEquals(new long[] { 3, 0, 0 }, d.levelOf(300));
        assertArrayEquals(new long[] { 3, 0, 0 }, d.levelOf(10_000));
        // 250 XP is 50 short of the 300 total; XP past the total leaves nothing to reach.
        assertEquals(50, d.xpToMax(250));
        assertEquals(0, d.xpToMax(400));
        // A level's own xp replaces the curve's cost, so 30 XP now reaches level 2.
        d.levels.get(0).xp = 30;
        assertArrayEquals(new long[] { 2, 0, 200 }, d.levelOf(30));
        // With a base of a billion and growth 10 the cost reaches 10^12, beyond int range, so the
        // curve is computed in longs.
        d.baseXp = 1_000_000_000L;
        d.growth = 10;
        d.levels.add(new PassDef.Level());
        d.levels.add(new PassDef.Level());
        assertEquals(1_000_000_000_000L, d.xpFor(5));
    }

    @Test
    void passFilesAreReadWithDefaultsAndClampedToTheirLimits() {
        // The first level has xp -5, a tokens reward of amount 0, a diamond reward of 9999, and
        // three tokens rewards with no amount; the second level's only reward is a bare number;
        // 120 empty levels follow to pass the level limit.
        StringBuilder levels = new StringBuilder("[{\"xp\":-5,\"rewards\":[{\"type\":\"tokens\",\"amount\":0},"
                + "{\"id\":\"minecraft:diamond\",\"count\":9999},{\"type\":\"tokens\"},{\"type\":\"tokens\"},"
                + "{\"type\":\"tokens\"}]},{\"rewards\":[7]},{\"xp\":40}");
        for (int i = 0; i < 120; i++) levels.append(",{}");
        PassDef d = PassDef.fromJson("t", JsonParser.parseString("{\"type\":\"DAILY\",\"name\":\" \","
                + "\"accentColor\":\"#FFF\",\"backgroundColor\":\"102030\",\"claimHours\":0,\"levels\":"
                + levels + "]}").getAsJsonObject());
        // Type names are read case-insensitively here: "DAILY" makes a daily pass.
        assertTrue(d.isDaily());
        // A blank name falls back to the pass id.
        assertEquals("t", d.name);
        // "#FFF" is not accepted and the default accent stays, while "102030" is read as hex
        // without a leading #.
        assertEquals(0xF2B01E, d.accent);
        assertEquals(0x102030, d.background);
        // A claimHours of 0 is raised to 1.
        assertEquals(1, d.claimHours);
        assertEquals(PassDef.MAX_LEVELS, d.levels.size());
        PassDef.Level first = d.levels.get(0);
        // Negative XP is raised to 0, token amounts of 0 or none become 1, the item count is
        // capped at 6400, and only the first four of the five rewards are kept.
        assertEquals(0, first.xp);
        assertEquals(List.of(PassDef.Reward.tokens(1), PassDef.Reward.item("minecraft:diamond", 6400),
                PassDef.Reward.tokens(1), PassDef.Reward.tokens(1)), first.rewards);
        // The level with a malformed reward is dropped, so the next one moves up.
        assertEquals(40, d.levels.get(1).xp);
        // A pass with no type is a level pass.
        assertEquals(PassDef.LEVEL, PassDef.fromJson("t", JsonParser.parseString("{}").getAsJsonObject()).type);
    }

    @Test
    void onlyValidPassFilesAreLoadedAndExamplesOnlyIntoAnEmptyFolder() throws Exception {
        Console c = new Console();
        // Only "good" is valid: the others name an unknown reward item, an unknown XP item, hold
        // broken JSON, or use an id with a space.
        pass(c, "good", "{\"xpItem\":\"minecraft:diamond\",\"levels\":[{\"rewards\":[{\"id\":\"minecraft:emerald\"}]}]}");
        pass(c, "baditem", "{\"levels\":[{\"rewards\":[{\"id\":\"minecraft:nope\"}]}]}");
        pass(c, "badxp", "{\"xpItem\":\"nope:nope\"}");
        pass(c, "broken", "{");
        pass(c, "bad id", "{}");
        c.run("login Alex");
        // Completion lists only the loaded pass, and no example was written because the folder was
        // not empty.
        assertEquals("[complete] good", Console.line(c.run("complete /pass config "), "[complete]"));
        assertTrue(Files.notExists(c.dir.resolve("config/game/passes/example_level.json")));
        try (var files = Files.list(c.dir.resolve("config/game/passes"))) {
            for (Path f : files.toList()) Files.delete(f);
        }
        // With the folder emptied, a reload writes both example passes.
        c.run("/pass reload");
        assertEquals("[complete] example_daily example_level",
                Console.line(c.run("complete /pass config "), "[complete]"));
    }

    @Test
    void levelClaimsTakeReachedLevelsOnceInAnyOrderAndXpStopsAtTheLastLevel() throws Exception {
        Console c = new Console();
        c.run("net on", "login Alex");
        // Adding XP with no items in the inventory and nothing paid from the balance is refused.
        send(c, 2, "example_level", 5);
        assertNotNull(Console.line(c.run("tick"), "You don't have the items needed."));
        // Level 2 is not reached yet, so its claim pays nothing, while level 1 is open from the
        // start and pays 100.
        assertNull(Console.line(claim(c, "example_level", 2), "Reward claimed!"));
        assertNotNull(Console.line(claim(c, "example_level", 1), "balance=100"));
        // A level is paid only once.
        assertNull(Console.line(claim(c, "example_level", 1), "Reward claimed!"));
        c.run("/gametokens add @s 1000");
        // Of the 1000 tokens offered only those needed to top the pass are taken: 511 tokens at
        // 100 XP each give 51100 XP, and the balance falls from 1100 to 589.
        send(c, 2, "example_level", 1000);
        List<String> out = c.run("tick");
        assertNotNull(Console.line(out, "+51100 pass XP"));
        assertNotNull(Console.line(out, "balance=589"));
        send(c, 2, "example_level", 1);
        assertNotNull(Console.line(c.run("tick"), "This pass is already at its top level."));
        // Claims may skip ahead: level 10 pays 1000 tokens right after level 1.
        assertNotNull(Console.line(claim(c, "example_level", 10), "balance=1589"));
        c.expect("5 minecraft:diamond", "inv");
    }

    @Test
    void dailyDaysComeInOrderAfterTheClaimHoursAndRestartOnlyWhenCycling() throws Exception {
        Console c = new Console();
        // "cyc" has two days paying 5 and 7 tokens, waits 1 hour between claims and cycles; "once"
        // has one 3-token day and does not cycle.
        pass(c, "cyc", "{\"type\":\"daily\",\"cycle\":true,\"claimHours\":1,\"levels\":["
                + "{\"rewards\":[{\"type\":\"tokens\",\"amount\":5}]},{\"rewards\":[{\"type\":\"tokens\",\"amount\":7}]}]}");
        pass(c, "once", "{\"type\":\"daily\",\"levels\":[{\"rewards\":[{\"type\":\"tokens\",\"amount\":3}]}]}");
        c.run("net on", "login Alex");
        // Day 2 cannot be taken before day 1.
        assertNull(Console.line(claim(c, "cyc", 2), "Reward claimed!"));
        assertNotNull(Console.line(claim(c, "cyc", 1), "balance=5"));
        assertNotNull(Console.line(claim(c, "cyc", 2), "Not ready yet."));
        rewind(c);
        // Once the hour has passed day 2 pays 7, giving 12; after the last day a cycling pass
        // starts again at day 1, giving 17.
        assertNotNull(Console.line(claim(c, "cyc", 2), "balance=12"));
        rewind(c);
        assertNotNull(Console.line(claim(c, "cyc", 1), "balance=17"));
        // Each pass keeps its own wait, so "once" pays straight after "cyc" did.
        assertNotNull(Console.line(claim(c, "once", 1), "balance=20"));
        rewind(c);
        // A pass that does not cycle pays nothing more after its last day, neither again nor for a
        // day it lacks.
        assertNull(Console.line(claim(c, "once", 1), "Reward claimed!"));
        assertNull(Console.line(claim(c, "once", 2), "Reward claimed!"));
    }
}
