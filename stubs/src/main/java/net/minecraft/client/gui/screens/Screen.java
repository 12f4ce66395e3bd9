// Stand-in for Minecraft's Screen: a GUI page that holds widgets, draws them each frame and routes input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener, Renderable {
    protected final Component title;
    @Nullable protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Opens the screen at the given size: the widgets are built afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(g, mouseX, mouseY, partialTick);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    public void tick() {}

    /** Called when another screen replaces this one, or the screen closes. */
    public void removed() {}

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    @Nullable
    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    /** The first child under the mouse. */
    @Nullable
    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener l : children) if (l.isMouseOver(mouseX, mouseY)) return l;
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : children) {
            if (l.mouseClicked(mouseX, mouseY, button)) {
                setFocused(l);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(mouseX, mouseY, button);
        }
        GuiEventListener l = childAt(mouseX, mouseY);
        return l != null && l.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        GuiEventListener l = childAt(mouseX, mouseY);
        return l != null && l.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** ESCAPE closes the screen; other keys go to the focused child, and TAB then moves the focus. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) return true;
        // TAB moves the focus here, but the press is still reported unhandled (false). Minecraft's
        // Screen reports true once its focus navigation moves, and it also moves focus with the
        // arrow keys, which this stub does not.
        if (keyCode == GLFW.GLFW_KEY_TAB) moveFocus(hasShiftDown());
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }

    /** Focus goes to the next (or previous) active, visible widget, wrapping around. */
    private void moveFocus(boolean back) {
        List<GuiEventListener> order = new ArrayList<>();
        // Only AbstractWidget children take part in TAB order. Minecraft's focus paths also reach
        // other listeners and nested containers.
        for (GuiEventListener l : children) if (l instanceof AbstractWidget w && w.isActive()) order.add(l);
        if (order.isEmpty()) return;
        int i = order.indexOf(focused);
        int next = i < 0 ? (back ? order.size() - 1 : 0) : Math.floorMod(i + (back ? -1 : 1), order.size());
        setFocused(order.get(next));
    }
}
