package org.jalmeza.game.client.ui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jalmeza.game.pass.PassDef;
import org.jalmeza.game.registry.ModItems;

/** Shared, pass-agnostic rendering helpers for pass rewards. */
public final class PassUi {
    private PassUi() {}

    /** An item id {@code namespace:path} to its item (BARRIER when unresolvable). */
    public static Item itemOf(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // Unparseable ids, unknown ids and AIR all come back as BARRIER, so a reward icon never
        // renders as empty.
        return rl == null ? Items.BARRIER
                : BuiltInRegistries.ITEM.getOptional(rl).filter(i -> i != Items.AIR).orElse(Items.BARRIER);
    }

    /** The display stack for a reward; the token reward renders as the game token item. */
    public static ItemStack stack(PassDef.Reward r) {
        // A token reward ignores its item id and shows as the game token with the reward count.
        return r.tokens() ? new ItemStack(ModItems.GAME_TOKEN.get(), r.count())
                : new ItemStack(itemOf(r.item()), r.count());
    }

    public static Component name(PassDef.Reward r) {
        if (r.tokens()) return Component.translatable("game.pass.tokens_n", UiTheme.fmt(r.count()));
        // Non-token names get an explicit " xN" suffix after the item's hover name.
        return Component.empty().append(stack(r).getHoverName()).append(" x" + r.count());
    }

    /** Renders a row of reward icons (with count badges) and returns the hovered stack. */
    public static ItemStack icons(GuiGraphics g, Font font, List<PassDef.Reward> rewards, int x, int y, int mx, int my) {
        ItemStack hover = ItemStack.EMPTY;
        for (int i = 0; i < rewards.size(); i++) {
            ItemStack st = stack(rewards.get(i));
            // Icons are 16 pixels wide on a 20 pixel pitch; only the 16x16 icon area counts as
            // hover, not the gap.
            int ix = x + i * 20;
            g.renderItem(st, ix, y);
            g.renderItemDecorations(font, st, ix, y);
            if (mx >= ix && mx < ix + 16 && my >= y && my < y + 16) hover = st;
        }
        return hover;
    }

    /** A tiny checkmark to mark a claimed tile. */
    public static void check(GuiGraphics g, int x, int y, int color) {
        // Drawn as eight 1x2 rects.
        int[][] pts = {{0, 3}, {1, 4}, {2, 5}, {3, 4}, {4, 3}, {5, 2}, {6, 1}, {7, 0}};
        // Each point becomes a 1x2 rect, so the mark is 8 wide and 7 tall.
        for (int[] p : pts) g.fill(x + p[0], y + p[1], x + p[0] + 1, y + p[1] + 2, color);
    }

    /** hh:mm:ss (seconds truncated). */
    public static String hms(long ms) {
        // Negative durations show as 00:00:00; e.g. 3,725,000 ms gives 01:02:05.
        long s = Math.max(0, ms / 1000);
        return String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    /** "12d 4h" or "03:09" (hours:minutes) style countdown. */
    public static String remaining(long ms) {
        long m = Math.max(0, ms / 60000);
        // From one day up the format switches to days and hours, dropping minutes; e.g. 1,500
        // minutes gives "1d 1h", and 189 minutes gives "03:09".
        if (m >= 1440) return (m / 1440) + "d " + ((m % 1440) / 60) + "h";
        return String.format("%02d:%02d", m / 60, m % 60);
    }
}
