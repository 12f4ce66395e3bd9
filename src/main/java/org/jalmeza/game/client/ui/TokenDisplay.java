/*
 * Draws a header badge with the token item and a balance that eases toward the synced value on
 * every call, tinting text and border green or red for 700 ms after a rise or fall. The animation
 * state is static, so every screen that calls render shares it.
 */
package org.jalmeza.game.client.ui;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.registry.ModItems;

/**
 * Header token indicator: item sprite + live-animated balance (rolls toward the synced value
 * and flashes green/red on change). Click handling is up to the caller.
 */
public final class TokenDisplay {
    public static final int H = 18;

    private static final long FLASH_MS = 700;
    /**
     * -1 means nothing drawn yet, so the first render snaps to the balance instead of rolling up
     * from zero.
     */
    private static double shown = -1;
    /**
     * lastTarget starts at -1 so the first balance seen causes no flash.
     */
    private static long lastTarget = -1, flashStart;
    private static int flashDir;

    private TokenDisplay() {}

    /** Render at right-aligned x (returns total width for hit-testing). */
    public static int render(GuiGraphics g, Font font, int right, int y) {
        long target = ClientTokenData.balance;
        if (shown < 0) shown = target;
        if (target != lastTarget) {
            if (lastTarget >= 0) {
                flashDir = target > lastTarget ? 1 : -1;
                flashStart = Util.getMillis();
            }
            lastTarget = target;
        }
        // Closes a quarter of the gap per call, so speed follows frame rate; from 0 toward 100 it
        // shows 25, 43.75, 57.8 and so on, snapping once within 1.
        shown += (target - shown) * 0.25;
        if (Math.abs(target - shown) < 1) shown = target;

        String text = UiTheme.fmt(Math.round(shown));
        int w = 24 + font.width(text) + 6;
        int x = right - w;

        int color = UiTheme.TEXT;
        int border = UiTheme.BORDER;
        long since = Util.getMillis() - flashStart;
        if (flashDir != 0 && since < FLASH_MS) {
            // t falls from 1 to 0 over the flash, blending back to the normal text and border
            // colours.
            float t = 1f - since / (float) FLASH_MS;
            int flash = flashDir > 0 ? UiTheme.GREEN : UiTheme.RED;
            color = UiTheme.mix(UiTheme.TEXT, UiTheme.brighten(flash, 60), t);
            border = UiTheme.mix(UiTheme.BORDER, flash, t);
        }

        UiTheme.frame(g, x, y, w, H, 0xAA000000, border);
        g.renderItem(new ItemStack(ModItems.GAME_TOKEN.get()), x + 3, y + 1);
        g.drawString(font, text, x + 23, y + 5, color, true);
        return w;
    }
}
