// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a length limit, a filter and a change listener.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;
    private boolean editable = true;
    private int cursor;
    /** Index of the first character shown; it follows the cursor when the text is wider than the box. */
    private int displayPos;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text when the filter accepts it (cut to the length limit) and tells the responder. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int max) {
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            cursor = Math.min(cursor, max);
            changed();
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    private int innerWidth() {
        return width - 8;
    }

    /** Puts the text at the cursor, as much as the length limit leaves room for, if the filter accepts the result. */
    private void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') clean.append(c);
        String s = clean.toString();
        int room = maxLength - value.length();
        if (room <= 0 || s.isEmpty()) return;
        if (s.length() > room) s = s.substring(0, room);
        String next = value.substring(0, cursor) + s + value.substring(cursor);
        if (!filter.test(next)) return;
        value = next;
        cursor += s.length();
        changed();
    }

    private void deleteChar(boolean before) {
        int at = before ? cursor - 1 : cursor;
        if (at < 0 || at >= value.length()) return;
        String next = value.substring(0, at) + value.substring(at + 1);
        if (!filter.test(next)) return;
        value = next;
        cursor = at;
        changed();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // The modifiers are ignored: Minecraft's box also selects all, copies, cuts and pastes
        // with Ctrl, and moves or deletes whole words with Ctrl, none of which this stub does.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChar(true);
            case GLFW.GLFW_KEY_DELETE -> deleteChar(false);
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int dx = (int) Math.floor(mouseX) - getX() - 4;
        String shown = font.plainSubstrByWidth(value.substring(Math.min(displayPos, value.length())), innerWidth());
        cursor = Math.min(value.length(), displayPos + font.plainSubstrByWidth(shown, dx).length());
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Unlike Minecraft, this stub draws no blinking cursor, selection highlight or suggestion
        // text, only the frame, the visible text and the hint.
        g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        displayPos = Math.min(displayPos, cursor);
        while (font.width(value.substring(displayPos, cursor)) > innerWidth()) displayPos++;
        int color = editable ? 0xFFE0E0E0 : 0xFF707070;
        int ty = getY() + (height - 8) / 2;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        g.drawString(font, shown, getX() + 4, ty, color, true);
        if (hint != null && value.isEmpty() && !isFocused()) g.drawString(font, hint, getX() + 4, ty, color, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        out.add(Component.literal(value));
    }
}
