/*
 * Checks that /gametokens adds to a balance, reports an unknown player, and that a saved balance
 * comes back after a restart.
 */
package org.jalmeza.game.command;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class GameCommandsTest {

    @Test
    void gametokensAddsSetsAndKeepsTheBalanceAcrossARestart() {
        Console c = new Console();
        c.run("net on", "login Alex");
        c.expect("SyncBalancePayload[balance=250", "/gametokens add @s 250");
        c.expect("No player was found", "/gametokens set Nobody 5");
        // The world is saved before the restart; logging in again syncs the stored 250.
        c.run("save", "restart");
        assertNotNull(Console.line(c.run("login Alex"), "SyncBalancePayload[balance=250"));
    }
}
