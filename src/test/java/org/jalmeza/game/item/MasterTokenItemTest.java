/*
 * Checks which screen the held master token opens, driving a scripted Console through login, give,
 * hold, use and screen commands and reading the screen description it prints. Normally the token
 * opens the Game Center hub and stays in the inventory, sneaking opens the wallet instead, and an
 * open chess table or a pending challenge replaces the hub.
 */
package org.jalmeza.game.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class MasterTokenItemTest {

    /**
     * Logs the named player in, gives them the token and puts it in hand, so a following "use"
     * acts with it.
     */
    private static Console holding(String name) {
        Console c = new Console();
        c.run("login " + name, "give game:master_token", "hold game:master_token");
        return c;
    }

    @Test
    void usingTheMasterTokenOpensTheHubAndKeepsTheToken() {
        Console c = holding("Alex");
        List<String> s = c.run("use", "screen");
        assertEquals("screen GameMainScreen \"Game Center\"", s.get(0));
        assertNotNull(Console.line(s, "button \"Casino\""));
        assertNotNull(Console.line(s, "button \"Minigames\""));
        assertNotNull(Console.line(s, "\"Level 1\""));
        // After use the token is still one item in slot 0 and still held, so using it does not
        // consume it.
        c.expect("0: 1 game:master_token (held)", "inv");
    }

    @Test
    void sneakingWithTheMasterTokenOpensTheWalletWithNoWayBack() {
        Console c = holding("Alex");
        List<String> s = c.run("sneak on", "use", "screen");
        assertNotNull(Console.line(s, "screen GameWalletScreen \"Wallet\""));
        assertNull(Console.line(s, "button \"Back\""));
    }

    @Test
    void anOpenTableOrAPendingChallengeTakesTheHubsPlace() {
        Console c = holding("Alex");
        // Bob gets his own token, control returns to Alex, and @a gives every player 100 game
        // tokens.
        c.run("login Bob", "give game:master_token", "hold game:master_token", "as Alex", "/gametokens set @a 100");
        // Alex challenges Bob to chess from the hub.
        c.run("use", "click \"Minigames\"", "click \"Play\"", "click 300 170", "type Bob", "click \"Send challenge\"");
        c.run("as Bob", "use");
        assertNotNull(Console.line(c.run("screen"), "screen GameInvitationScreen"));
        // Alex starts a table against a bot, closes its screen, and the token brings it back.
        c.run("as Alex", "use", "click \"Minigames\"", "click \"Play\"", "click \"Against a bot\"", "click \"Start game\"");
        // Escape closes the chess screen while the table stays open.
        c.expect("no screen", "key ESCAPE", "screen");
        // Using the token again reopens the running table rather than the hub.
        c.expect("screen ChessScreen", "use", "screen");
    }
}
