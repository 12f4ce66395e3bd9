// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen with a label that can be hovered, focused and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private final int x, y;
    protected int width, height;
    private Component message;
    /** Whether the mouse was over the widget in the last frame it was drawn. */
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    public boolean isActive() {
        return visible && active;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = g.containsPointInScissor(mouseX, mouseY) && within(mouseX, mouseY);
        renderWidget(g, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput out);

    @Override
    public void updateNarration(NarrationElementOutput out) {
        updateWidgetNarration(out);
    }

    protected void defaultButtonNarrationText(NarrationElementOutput out) {
        out.add(getMessage());
    }

    private boolean within(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    /** A left click inside an active, visible widget. */
    public void onClick(double mouseX, double mouseY) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Minecraft plays the button click sound before calling onClick here; this stub plays no
        // sound.
        if (active && visible && isValidClickButton(button) && within(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Minecraft also calls onRelease for a valid button; this stub only returns the check.
        return isValidClickButton(button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Minecraft calls onDrag for a valid button before returning true; this stub calls
        // nothing.
        return isValidClickButton(button);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && within(mouseX, mouseY);
    }
}
