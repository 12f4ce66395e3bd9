// Stand-in for Minecraft's GuiGraphics: records what a frame draws (text, fills, textures, items, tooltips, faces) in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public enum Kind { TEXT, FILL, BLIT, ITEM, TOOLTIP, FACE, SCISSOR_ON, SCISSOR_OFF }

    /**
     * One thing the frame drew: its text (the string, texture id, item id or player name), its box
     * on the screen after the pose is applied, its colour, and whether any of it lies inside the
     * scissor area that was active.
     */
    public record Op(Kind kind, String text, int x, int y, int w, int h, int color, boolean visible) {}

    private final PoseStack pose = new PoseStack();
    /** Active clip rectangles {x1, y1, x2, y2} in screen coordinates, innermost first. */
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Op> ops = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    /** What this frame drew, in draw order. */
    public List<Op> ops() {
        return ops;
    }

    private Op add(Kind kind, String text, float x1, float y1, float x2, float y2, int color) {
        int ax = Math.round(pose.mapX(x1)), ay = Math.round(pose.mapY(y1));
        int bx = Math.round(pose.mapX(x2)), by = Math.round(pose.mapY(y2));
        int l = Math.min(ax, bx), t = Math.min(ay, by), r = Math.max(ax, bx), b = Math.max(ay, by);
        int[] s = scissors.peek();
        boolean visible = s == null || (l < s[2] && r > s[0] && t < s[3] && b > s[1]);
        Op op = new Op(kind, text, l, t, r - l, b - t, color, visible);
        ops.add(op);
        return op;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        add(Kind.FILL, "", x1, y1, x2, y2, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        add(Kind.BLIT, texture.toString(), x, y, x + width, y + height, 0xFFFFFFFF);
    }

    /** Draws the text and returns the x just after it (one more with a shadow). */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int w = font.width(text);
        if (!text.isEmpty()) add(Kind.TEXT, text, x, y, x + w, y + 8, color);
        return x + w + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add(Kind.ITEM, stack.getItem().toString(), x, y, x + 16, y + 16, 0xFFFFFFFF);
    }

    /** The stack's count in its corner when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltip(font, stack.getHoverName().getString(), mouseX, mouseY);
    }

    /** A tooltip box with one line of text, beside the mouse. */
    public void tooltip(Font font, String text, int mouseX, int mouseY) {
        add(Kind.TOOLTIP, text, mouseX + 12, mouseY - 12, mouseX + 12 + font.width(text), mouseY - 4, 0xFFFFFFFF);
    }

    /** A player's face, size pixels square. */
    public void face(String owner, int x, int y, int size) {
        add(Kind.FACE, owner, x, y, x + size, y + size, 0xFFFFFFFF);
    }

    /** Clips later drawing to the rectangle (and to any clip already active). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Op op = add(Kind.SCISSOR_ON, "", x1, y1, x2, y2, 0);
        int[] r = {op.x(), op.y(), op.x() + op.w(), op.y() + op.h()};
        int[] outer = scissors.peek();
        if (outer != null) {
            r = new int[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]),
                    Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
        }
        scissors.push(r);
    }

    public void disableScissor() {
        scissors.pop();
        ops.add(new Op(Kind.SCISSOR_OFF, "", 0, 0, 0, 0, 0, true));
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] s = scissors.peek();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }
}
