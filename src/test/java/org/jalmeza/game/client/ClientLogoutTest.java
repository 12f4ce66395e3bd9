/*
 * Checks that logging out clears the client's cached token balance, profile and game session.
 * Reflection reads those static fields from inside the game that the console runs.
 */
package org.jalmeza.game.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import host.Launcher;
import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class ClientLogoutTest {

    /** A static field of a client class, as the game process running in the console sees it. */
    private static Object client(Console c, String cls, String field) throws Exception {
        // Console.launcher and Launcher.game are private, so they are opened with setAccessible
        // before being read.
        Field launcher = Console.class.getDeclaredField("launcher");
        Field game = Launcher.class.getDeclaredField("game");
        launcher.setAccessible(true);
        game.setAccessible(true);
        // The class is looked up through the loader that loaded the game object, so the static
        // that is read is the one the running game uses.
        ClassLoader loader = game.get(launcher.get(c)).getClass().getClassLoader();
        return Class.forName("org.jalmeza.game.client." + cls, true, loader).getField(field).get(null);
    }

    @Test
    void loggingOutDropsTheCachedBalanceProfileAndTable() throws Exception {
        Console c = new Console();
        c.run("login Alex", "/gametokens set @s 300", "/gameprofile addxp @s 500", "give game:master_token",
                "hold game:master_token", "use", "click \"Minigames\"", "click \"Play\"", "click \"Against a bot\"",
                "click \"Start game\"");
        // The balance was set to 300 and reads 200 once the bot game has started, and 500 XP has
        // brought the profile to level 4.
        assertEquals(200L, client(c, "ClientTokenData", "balance"));
        assertEquals(4, client(c, "ClientProfileData", "level"));
        assertNotNull(client(c, "ClientGameState", "session"));
        c.run("logout");
        // After logout every value is back to its start: balance 0, level 1, XP 0 and no session.
        assertEquals(0L, client(c, "ClientTokenData", "balance"));
        assertEquals(1, client(c, "ClientProfileData", "level"));
        assertEquals(0L, client(c, "ClientProfileData", "xp"));
        assertNull(client(c, "ClientGameState", "session"));
    }
}
