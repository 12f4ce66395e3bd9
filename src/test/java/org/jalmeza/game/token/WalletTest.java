/*
 * Tests the token wallet that the Master Token opens when used while sneaking, which moves tokens
 * between the carried items and the stored balance. Each test types an amount with amount, clicks
 * Deposit or Withdraw, and then checks the action-bar message and the inventory. Some tests also
 * switch the network on to check the balance sync.
 */
package org.jalmeza.game.token;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.jalmeza.game.Console;
import org.junit.jupiter.api.Test;

class WalletTest {

    /** The wallet opened with the sneaking Master Token. */
    private static Console wallet() {
        Console c = new Console();
        c.run("login Alex", "give game:master_token", "hold game:master_token", "sneak on", "use");
        return c;
    }

    /** Types a value into the deposit (y 200) or withdraw (y 240) amount field, over up to 4 digits. */
    private static void amount(Console c, int y, int value) {
        c.run("click 240 " + y, "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type " + value);
    }

    @Test
    void depositsCarriedUnitsAndWithdrawsThemBack() {
        Console c = wallet();
        c.expect("[actionbar Alex] Nothing to move.", "click \"Deposit\"");
        c.run("give game:game_token 40");
        amount(c, 200, 40);
        c.expect("[actionbar Alex] Deposited 40 tokens.", "click \"Deposit\"");
        assertNotNull(Console.line(c.run("screen"), "\"In inventory: 0\""));
        amount(c, 240, 10);
        c.expect("[actionbar Alex] Withdrew 10 tokens.", "click \"Withdraw\"");
        List<String> inv = c.run("inv");
        assertNotNull(Console.line(inv, "10 game:game_token"));
        c.run("net on");
        // The 30 left after depositing 40 and withdrawing 10 must still be there after a saved
        // restart.
        c.expect("SyncBalancePayload[balance=30,", "save", "restart", "login Alex");
    }

    @Test
    void eachMoveIsLimitedByWhatIsCarriedTheBalanceAndThirtySixStacks() {
        Console c = wallet();
        c.run("give game:game_token 7");
        amount(c, 200, 50);
        // Asking for 50 while carrying 7 deposits only 7; the withdrawal of 20 below is likewise
        // cut to the 7-token balance.
        c.expect("Deposited 7 tokens.", "click \"Deposit\"");
        amount(c, 240, 20);
        c.expect("Withdrew 7 tokens.", "click \"Withdraw\"");
        c.expect("Nothing to move.", "click \"Withdraw\"");
        c.run("/gametokens set @s 3000");
        amount(c, 240, 3000);
        c.run("net on");
        List<String> out = c.run("click \"Withdraw\"");
        // A withdrawal is capped at 36 stacks of 64, or 2304 tokens, which leaves 3000 - 2304 =
        // 696.
        assertNotNull(Console.line(out, "Withdrew 2304 tokens."));
        assertNotNull(Console.line(out, "SyncBalancePayload[balance=696,"));
    }

    @Test
    void depositsTakeOnlyTheCurrentUnit() {
        Console c = wallet();
        c.run("/tokenunit minecraft:diamond", "give game:game_token 3", "give minecraft:diamond 5");
        // Once the unit is diamonds, only diamonds count as carried: 5, not the 3 game tokens.
        assertNotNull(Console.line(c.run("screen"), "\"In inventory: 5\""));
        amount(c, 200, 9);
        c.expect("Deposited 5 tokens.", "click \"Deposit\"");
        List<String> inv = c.run("inv");
        assertNotNull(Console.line(inv, "3 game:game_token"));
        assertNull(Console.line(inv, "minecraft:diamond"));
        amount(c, 240, 2);
        c.expect("Withdrew 2 tokens.", "click \"Withdraw\"");
        // Withdrawals also pay out in the current unit.
        c.expect("2 minecraft:diamond", "inv");
    }
}
