/*
 * Checks that /tokenunit reports and changes the item used as the token unit, refuses air and the
 * master token, and keeps the choice through a restart.
 */
package org.jalmeza.game.command;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class TokenUnitCommandTest {

    @Test
    void tokenunitShowsAndSetsTheUnitRefusesAirAndTheMasterTokenAndKeepsItAcrossARestart() {
        Console c = new Console();
        c.run("net on", "login Alex");
        c.expect("[chat Alex] The token unit is Game Token.", "/tokenunit");
        List<String> out = c.run("/tokenunit minecraft:diamond");
        assertNotNull(Console.line(out, "[chat Alex] Token unit set to Diamond."));
        // Changing the unit syncs a balance of 0 under the new item.
        assertNotNull(Console.line(out, "SyncBalancePayload[balance=0, unit=minecraft:diamond]"));
        c.expect("That item can't be the token unit.", "/tokenunit game:master_token");
        c.expect("That item can't be the token unit.", "/tokenunit minecraft:air");
        c.expect("The token unit is Diamond.", "/tokenunit");
        // The unit survives a restart with no explicit save, unlike the token balance, which is
        // saved first.
        c.run("restart", "login Alex");
        c.expect("The token unit is Diamond.", "/tokenunit");
    }
}
