/*
 * Drives the hub screens through console words and checks the printed screen dump for expected
 * text. Each test opens the hub by using a master token, then clicks labels or presses keys. has()
 * fails with the full dump whenever a fragment is missing.
 */
package org.jalmeza.game.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class HubScreensTest {

    private static Console hub() {
        Console c = new Console();
        // Using the held master token is what opens the hub.
        c.run("login Alex", "give game:master_token", "hold game:master_token", "use");
        return c;
    }

    private static void has(List<String> out, String... parts) {
        // The failure message includes the whole printed output, to show what was on screen.
        for (String p : parts) assertNotNull(Console.line(out, p), "no \"" + p + "\" in:\n" + String.join("\n", out));
    }

    @Test
    void aCategoryCardListsItsGamesWithDetailsAndRules() {
        Console c = hub();
        List<String> s = c.run("click \"Casino\"", "screen");
        has(s, "screen GameCategoryScreen \"Casino\"", "\"Poker\"", "\"Roulette\"", "\"Blackjack\"",
                "\"Versus\"", "\"2 - 6\"", "\"Texas Hold'em, Omaha,\"", "\"3 levels\"", "\"Minimum bet: 1\"",
                "button \"Play\"", "button \"Rules\"");
        // Clicking a game in the list moves the detail pane to that game.
        has(c.run("click \"Roulette\"", "screen"), "\"Roulette\" fff2b01e", "\"Solo\"");
        has(c.run("click \"Rules\"", "screen"), "\"How to play\"", "\"Goal\"", "button \"Hide\"");
        // ESCAPE closes the rules, and key 2 switches to the second category, Minigames.
        has(c.run("key ESCAPE", "key 2", "screen"), "screen GameCategoryScreen \"Minigames\"", "\"Chess\"", "\"4 levels\"");
    }

    @Test
    void theTokensButtonAndTheHeaderReadoutOpenTheWallet() {
        Console c = hub();
        has(c.run("click \"Tokens\"", "screen"), "screen GameWalletScreen \"Wallet\"", "button \"Back\"");
        List<String> s = c.run("key ESCAPE", "screen");
        has(s, "screen GameMainScreen");
        // The third space-separated field of the item line is its x,y position.
        String[] at = Console.line(s, "item game:game_token").split(" ")[2].split(",");
        // Adding 8 to each coordinate lands the click inside the item rather than on its corner.
        c.run("click " + (Integer.parseInt(at[0]) + 8) + " " + (Integer.parseInt(at[1]) + 8));
        has(c.run("screen"), "screen GameWalletScreen \"Wallet\"");
    }

    @Test
    void theProfileStripOpensTheProfileWithLevelStatsAndNextRewards() {
        Console c = hub();
        c.run("/gameprofile addxp @s 500", "click \"Alex\"");
        List<String> s = c.run("screen");
        has(s, "screen GameProfileScreen \"Profile\"", "\"Level 4\"", "\"50 / 250 XP\"", "\"Games played\"",
                "\"Wins\"", "\"Losses\"", "\"Draws\"", "\"Level rewards\"", "\"Level 5\"", "\"+50\"", "\"Level 15\"");
        // The rewards list ends before level 20.
        assertNull(Console.line(s, "\"Level 20\""));
    }
}
