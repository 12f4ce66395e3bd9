/*
 * Draws a read-only profile panel from the static fields of ClientProfileData, which are read
 * again on every frame, so it has no widgets. The top shows the player's face and name, the level,
 * and an XP bar. Below it, a stats box and a box of up to three token rewards sit side by side. A
 * level counts as maxed when the required XP is zero or less.
 */
package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jalmeza.game.client.ClientProfileData;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.registry.ModItems;

/** Profile: player head, level + XP bar, stats on the left; upcoming rewards on the right. */
public class GameProfileScreen extends GameScreen {

    public GameProfileScreen(Screen parent) {
        super(Component.translatable("game.screen.profile"), parent, 316, 200);
    }

    @Override
    protected void buildContent() {}

    /**
     * Pose scaling multiplies coordinates, so x and y are divided by s first and the text still
     * lands at screen position (x, y). For example, s = 1.8 with x = 100 draws at 55, which ends
     * up near pixel 99 after truncation.
     */
    private void scaled(GuiGraphics g, Component c, int x, int y, float s, int color) {
        g.pose().pushPose();
        g.pose().scale(s, s, 1f);
        g.drawString(font, c, (int) (x / s), (int) (y / s), color, false);
        g.pose().popPose();
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        int x = left + 14;

        // Header: head + name + big level number
        if (minecraft.player != null) {
            // Frames a 36 pixel square and draws the skin face inside it.
            UiTheme.frame(g, x, top + 33, 36, 36, 0xFF0A1424, 0xFF2C5A8C);
            PlayerFaceRenderer.draw(g, minecraft.player.getSkin(), x, top + 33, 36);
            g.drawString(font, minecraft.player.getName(), left + 58, top + 35, 0xFFE8EEF7, false);
        }
        // A required-XP value of zero or below means the top level, so the bar fills and the max
        // text replaces the XP numbers.
        boolean max = ClientProfileData.needed <= 0;
        scaled(g, Component.translatable("game.profile.level", ClientProfileData.level), left + 58, top + 47, 1.8f, 0xFFF2B01E);

        // XP bar across the whole width
        int bw = 288, by = top + 76;
        UiTheme.frame(g, x, by, bw, 10, 0xFF0A1424, 0xFF2C5A8C);
        // Keeps the divisor at least 1, so the ratio below never divides by zero.
        long needed = Math.max(1, ClientProfileData.needed);
        // For example, 150 out of 600 XP fills 288 × 0.25 = 72 pixels. The min caps the bar at
        // full width if the XP earned exceeds what is needed.
        int fill = max ? bw : (int) (bw * Math.min(1.0, (double) ClientProfileData.into / needed));
        if (fill > 0) {
            g.fill(x, by, x + fill, by + 10, 0xFF2A7FD6);
            // A 3 pixel lighter stripe along the top of the filled part.
            g.fill(x, by, x + fill, by + 3, 0xFF3FA0E8);
        }
        Component line = max
                ? Component.translatable("game.profile.max")
                : Component.translatable("game.profile.xp", UiTheme.fmt(ClientProfileData.into), UiTheme.fmt(ClientProfileData.needed));
        UiTheme.scaledCentered(g, font, line, left + panelW / 2, by + 13, .9f, 0xFF8EA0B8);

        // Stats and upcoming rewards sit side by side to use the panel width.
        int cy = top + 108;
        UiTheme.frame(g, x, cy, 140, 64, 0xFF10243F, 0xFF2C5A8C);
        // Parallel arrays share each index, so a label, its value and its colour must stay in the
        // same order.
        String[] keys = {"games", "wins", "losses", "draws"};
        int[] vals = {ClientProfileData.games, ClientProfileData.wins, ClientProfileData.losses, ClientProfileData.draws};
        int[] cols = {0xFFE8EEF7, 0xFF1FA463, 0xFFD13A3A, 0xFF8EA0B8};
        for (int i = 0; i < 4; i++) {
            int y = cy + 6 + i * 14;
            g.drawString(font, Component.translatable("game.profile." + keys[i]), x + 8, y, 0xFF8EA0B8, false);
            String v = UiTheme.fmt(vals[i]);
            // Values are right-aligned against x + 132 by subtracting their text width.
            g.drawString(font, v, x + 132 - font.width(v), y, cols[i], false);
        }

        int rx = left + 162;
        UiTheme.frame(g, rx, cy, 140, 64, 0xFF10243F, 0xFF2C5A8C);
        g.drawString(font, Component.translatable("game.profile.rewards"), rx + 8, cy + 4, 0xFFF2B01E, false);
        // The amounts are read at the same index as the levels, so that array must be at least as
        // long.
        int[] lv = ClientProfileData.rewardLevels, am = ClientProfileData.rewardAmounts;
        // With no rewards, a placeholder is drawn and the rest of the method is skipped.
        if (lv.length == 0) {
            g.drawString(font, Component.translatable("game.profile.no_rewards"), rx + 8, cy + 22, 0xFF8EA0B8, false);
            return;
        }
        // Find the first locked level and show up to three rows starting
        // one before it.
        int firstLocked = lv.length;
        // firstLocked stays at lv.length when every listed level has already been reached.
        for (int i = 0; i < lv.length; i++) {
            if (lv[i] > ClientProfileData.level) { firstLocked = i; break; }
        }
        // For example, with levels {5, 10, 15, 20, 25} at level 12, firstLocked is 2 and start is
        // 1, which shows 10, 15 and 20. If all are reached, start is 2, which shows the last
        // three. Below the first level, start is 0.
        int start = Math.max(0, Math.min(firstLocked - 1, lv.length - 3));
        for (int k = 0; k < 3 && start + k < lv.length; k++) {
            int i = start + k, y = cy + 16 + k * 16;
            boolean claimed = lv[i] <= ClientProfileData.level;
            g.renderItem(new ItemStack(ModItems.GAME_TOKEN.get()), rx + 6, y - 1);
            // A translucent black square dims the token icon of each reward not yet reached.
            if (!claimed) g.fill(rx + 6, y - 1, rx + 22, y + 15, 0x99000000);
            g.drawString(font, Component.translatable("game.profile.reward_level", lv[i]),
                    rx + 26, y + 4, claimed ? 0xFFE8EEF7 : 0xFF8EA0B8, false);
            String a = "+" + UiTheme.fmt(am[i]);
            g.drawString(font, a, rx + 132 - font.width(a), y + 4,
                    claimed ? 0xFF1FA463 : 0xFFF2B01E, false);
        }
    }
}
