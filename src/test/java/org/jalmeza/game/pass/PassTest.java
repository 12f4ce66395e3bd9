/*
 * Runs the pass features as players and admins would, through a scripted Console that types
 * commands, clicks buttons or screen coordinates and prints screens, inventories and network
 * payloads. It covers opening the pass list from the command and the token hub, adding XP and
 * claiming on the example level and daily passes, an admin creating, editing, saving, reloading
 * and deleting a pass, and non-operators being kept from administration. Saved results are checked
 * by reading the pass JSON back from the config folder.
 */
package org.jalmeza.game.pass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

/** What players and admins do with passes, each run as at the console. */
class PassTest {

    /**
     * Reads a saved pass file back as JSON, so the editor's effect is checked on disk and not only
     * on screen.
     */
    private static JsonObject file(Console c, String id) throws Exception {
        return JsonParser.parseString(Files.readString(c.dir.resolve("config/game/passes/" + id + ".json")))
                .getAsJsonObject();
    }

    @Test
    void passCommandAndHubCardOpenTheListAndARowOpensThePass() {
        Console c = new Console();
        c.run("login Alex");
        // The bare /pass command opens the list, and the row at 200,110 opens the daily example.
        c.expect("\"Pase de nivel\"", "/pass", "screen");
        c.expect("screen PassScreen \"Pase diario\"", "click 200 110", "screen");
        // The master token hub offers a Passes button, and Back from the list returns to the hub.
        c.run("give game:master_token", "use");
        c.expect("screen PassListScreen", "click \"Passes\"", "screen");
        c.expect("screen GameMainScreen", "click \"Back\"", "screen");
    }

    @Test
    void levelPassTakesXpFromInventoryThenBalanceAndPaysEachClaimedLevel() {
        Console c = new Console();
        // Alex has 2 game token items and a balance of 1; the row at 200,146 opens the level pass,
        // and the amount field at 340,262 is cleared and set to 3.
        c.run("net on", "login Alex", "give game:game_token 2", "/gametokens add @s 1",
                "/pass", "click 200 146", "click 340 262", "key BACKSPACE", "type 3");
        // Three tokens give 300 XP, 100 each: the two items are taken first and then the one from
        // the balance, which leaves it at 0 and reaches level 3.
        List<String> out = c.expect("+300 pass XP", "click \"Add XP\"");
        assertNotNull(Console.line(out, "Pase de nivel: you reached level 3!"));
        assertNotNull(Console.line(out, "SyncBalancePayload[balance=0"));
        // With nothing left to pay, the Add XP button is inactive.
        assertTrue(Console.line(c.run("screen"), "button \"Add XP\"").contains("inactive"));
        // The claim at 430,136 pays 16 bread and the one at 430,112 pays 100 tokens; neither claim
        // depends on the token items, which are gone.
        c.run("click 430 136");
        List<String> inv = c.expect("16 minecraft:bread", "inv");
        assertNull(Console.line(inv, "game:game_token"));
        c.expect("SyncBalancePayload[balance=100", "click 430 112");
    }

    @Test
    void dailyPassPaysTheDayThenWaitsForItsClaimHours() {
        Console c = new Console();
        c.run("net on", "login Alex", "/pass", "click 200 110");
        List<String> out = c.expect("Reward claimed!", "click \"Claim\"");
        assertNotNull(Console.line(out, "SyncBalancePayload[balance=100"));
        // After a claim the daily button counts down to the next one and is inactive.
        String button = Console.line(c.run("screen"), "button \"Next in ");
        assertTrue(button.contains("inactive"), button);
        // Clicking the inactive button at 300,237 claims nothing.
        assertNull(Console.line(c.run("click 300 237"), "Reward claimed"));
    }

    @Test
    void adminCreatesEditsSavesReloadsAndDeletesADailyPass() throws Exception {
        Console c = new Console();
        c.run("login Alex");
        // A pass that does not exist cannot be configured, while create makes it and opens the
        // editor.
        c.expect("That pass is not available.", "/pass config spring");
        List<String> out = c.expect("Pass spring created.", "/pass create spring daily", "screen");
        assertNotNull(Console.line(out, "screen PassEditorScreen"));
        // The name field at 270,93 is emptied with backspaces before the new name is typed; the
        // claim hours field at 264,193 is then set to 12.
        c.run("click 270 93");
        for (int i = 0; i < 6; i++) c.run("key BACKSPACE");
        c.run("type Spring Pass", "click 264 193", "key BACKSPACE", "key BACKSPACE", "type 12");
        c.expect("Pass saved.", "click \"Save\"");
        JsonObject saved = file(c, "spring");
        assertEquals("Spring Pass", saved.get("name").getAsString());
        assertEquals(12, saved.get("claimHours").getAsInt());
        c.expect("Passes reloaded.", "/pass reload");
        c.expect("\"Spring Pass\"", "/pass", "screen");
        // Delete needs a second click on its confirmation, after which the file is gone and the
        // pass is no longer listed.
        c.run("/pass config spring", "click \"Delete\"");
        c.expect("Pass deleted.", "click \"Really delete?\"");
        assertFalse(Files.exists(c.dir.resolve("config/game/passes/spring.json")));
        assertNull(Console.line(c.run("screen"), "Spring Pass"));
    }

    @Test
    void editorChangesTheXpItemLevelsAndRewards() throws Exception {
        Console c = new Console();
        // With diamonds in hand, "Use held" makes them the XP item; two levels are added and one
        // removed, and the new last level gets the held item and a tokens reward, then its tokens
        // are raised and the diamond reward removed.
        c.run("login Alex", "give minecraft:diamond 3", "/pass config example_level",
                "click \"Use held\"", "click \"Add level\"", "click \"Add level\"", "click \"Remove level\"",
                "click \"Add held item\"", "click \"Add tokens\"",
                "click 464 233", // + on the tokens reward
                "click 480 217"); // x on the diamond reward
        c.expect("Pass saved.", "click \"Save\"");
        JsonObject saved = file(c, "example_level");
        assertEquals("minecraft:diamond", saved.get("xpItem").getAsString());
        var levels = saved.getAsJsonArray("levels");
        // The example level pass grows by one level to 11, and the new last one holds only 150
        // tokens.
        assertEquals(11, levels.size());
        assertEquals("{\"rewards\":[{\"type\":\"tokens\",\"amount\":150}]}", levels.get(10).toString());
    }

    @Test
    void examplesAreWrittenIdsSuggestedAndOnlyOperatorsAdminister() {
        Console c = new Console();
        c.run("login Alex");
        c.expect("[complete] example_daily example_level", "complete /pass config ");
        Path passes = c.dir.resolve("config/game/passes");
        assertTrue(Files.exists(passes.resolve("example_daily.json")));
        // The server console may reload passes, but opening a pass config needs a player.
        c.expect("[console] Passes reloaded.", "console /pass reload");
        c.expect("[console] A player is required", "console /pass config example_daily");
        // Sam is not an operator: create, config and reload do nothing for him, so no foo.json
        // appears and no /pass subcommands are suggested.
        c.run("login Sam", "/pass create foo daily", "/pass config example_daily", "/pass reload");
        assertFalse(Files.exists(passes.resolve("foo.json")));
        assertEquals("[complete] ", Console.line(c.run("complete /pass "), "[complete]"));
        // Sam can still open and view a pass, but the screen has no Edit button and the editor
        // never opens.
        List<String> screen = c.run("/pass", "click 200 110", "screen");
        assertNotNull(Console.line(screen, "screen PassScreen"));
        assertNull(Console.line(screen, "\"Edit\""));
        assertNull(Console.line(screen, "screen PassEditorScreen"));
    }
}
