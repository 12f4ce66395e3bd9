/*
 * Draws a button in one of five base colours, brightened on hover or focus and greyed when
 * inactive, and runs the given action when pressed; a selected flag adds a gold border and top
 * bar.
 */
package org.jalmeza.game.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** One button styling for every game screen (hover brighten + gold top bar when selected). */
public class GameButton extends AbstractButton {
    public enum Style {
        PRIMARY(UiTheme.GREEN), NORMAL(UiTheme.BLUE), DANGER(UiTheme.RED), GOLD(0xFFC98E10),
        GHOST(UiTheme.GHOST);
        final int base;
        Style(int base) { this.base = base; }
    }

    private final Style style;
    private final Runnable action;
    private boolean selected;

    public GameButton(int x, int y, int w, int h, Component label, Style style, Runnable action) {
        super(x, y, w, h, label);
        this.style = style;
        this.action = action;
    }

    public GameButton selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public void onPress() {
        action.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
        // Inactive wins over hover, so a disabled button never brightens under the mouse.
        int fill = !active ? 0xFF222B3A
                : isHoveredOrFocused() ? UiTheme.brighten(style.base, 28) : style.base;
        // Selection outranks hover for the border; otherwise the border is the chosen fill
        // brightened by 18, so it follows the hover or inactive fill.
        int border = selected ? UiTheme.GOLD
                : (isHoveredOrFocused() && active) ? UiTheme.GLOW : UiTheme.brighten(fill, 18);
        UiTheme.frame(g, getX(), getY(), width, height, fill, border);
        if (selected) g.fill(getX(), getY(), getX() + width, getY() + 2, UiTheme.GOLD);
        // (height - 8) / 2 treats the text as 8 pixels tall, so on a 16-tall button it starts 4
        // pixels down.
        g.drawCenteredString(Minecraft.getInstance().font, getMessage(),
                getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFF7C879A);
    }
}
