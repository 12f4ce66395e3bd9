// Part of the stand-in host: the console's mouse and keyboard, and what it prints of the open screen.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenDriver {
    /** Where the mouse is, in GUI coordinates. */
    public static int mouseX, mouseY;
    /** The last frame rendered, or null. */
    public static GuiGraphics lastFrame;

    private ScreenDriver() {}

    /**
     * The console's screen words: screen, move X Y, click X Y [right], click "LABEL",
     * drag X1 Y1 X2 Y2, scroll X Y AMOUNT, key|press|release NAME, type TEXT.
     */
    public static void run(String[] w, String rest) {
        switch (w[0]) {
            case "screen" -> describe().forEach(Out::line);
            case "move" -> move(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "click" -> {
                if (rest.startsWith("\"")) click(rest.substring(1, rest.length() - (rest.length() > 1 && rest.endsWith("\"") ? 1 : 0)));
                else click(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right")
                        ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT);
            }
            case "drag" -> drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "scroll" -> scroll(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Double.parseDouble(w[3]));
            case "key" -> key(w[1]);
            case "press" -> press(w[1]);
            case "release" -> release(w[1]);
            case "type" -> type(rest);
            default -> Out.line("error: unknown word " + w[0]);
        }
    }

    private static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** Renders a frame of the open screen at the mouse; null when no screen is open. */
    public static GuiGraphics frame() {
        Screen s = screen();
        if (s == null) return null;
        GuiGraphics g = new GuiGraphics();
        s.render(g, mouseX, mouseY, 0f);
        lastFrame = g;
        return g;
    }

    /**
     * The `screen` word: renders a frame and lists the screen's class and title, what the frame
     * drew that can be seen (text, items, textures, tooltips, faces) in draw order, and the visible
     * widgets with their bounds.
     */
    public static List<String> describe() {
        Screen s = screen();
        if (s == null) return List.of("no screen");
        GuiGraphics g = frame();
        List<String> out = new ArrayList<>();
        out.add("screen " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        for (GuiGraphics.Op op : g.ops()) {
            if (!op.visible()) continue;
            String at = op.x() + "," + op.y();
            switch (op.kind()) {
                case TEXT -> out.add("text " + at + " \"" + op.text() + "\" " + String.format("%08x", op.color()));
                case ITEM -> out.add("item " + op.text() + " " + at);
                case BLIT -> out.add("blit " + op.text() + " " + at + " " + op.w() + "x" + op.h());
                case TOOLTIP -> out.add("tooltip \"" + op.text() + "\" " + at);
                case FACE -> out.add("face " + op.text() + " " + at + " " + op.w());
                default -> { }
            }
        }
        for (GuiEventListener l : s.children()) {
            if (!(l instanceof AbstractWidget w) || !w.visible) continue;
            String kind = w instanceof EditBox e ? "edit \"" + e.getValue() + "\"" : "button \"" + w.getMessage().getString() + "\"";
            out.add(kind + " " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x" + w.getHeight()
                    + (w.active ? " active" : " inactive") + (s.getFocused() == w ? " focused" : ""));
        }
        return out;
    }

    /** The mouse moves there; a frame is drawn so hovering shows. */
    public static void move(int x, int y) {
        boolean moved = x != mouseX || y != mouseY;
        mouseX = x;
        mouseY = y;
        Screen s = screen();
        if (s != null && moved) s.mouseMoved(x, y);
        frame();
    }

    /** A left click (press and release) at the point. */
    public static boolean click(int x, int y) {
        return click(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public static boolean click(int x, int y, int button) {
        move(x, y);
        Screen s = screen();
        if (s == null) return false;
        boolean handled = s.mouseClicked(x, y, button);
        s = screen();
        if (s != null) s.mouseReleased(x, y, button);
        return handled;
    }

    /**
     * A left click at the centre of the first visible widget with that label, or else at the
     * middle of the first visible text with that content in a freshly drawn frame.
     */
    public static boolean click(String label) {
        Screen s = screen();
        if (s == null) {
            Out.line("no screen");
            return false;
        }
        for (GuiEventListener l : s.children()) {
            if (l instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) {
                return click(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
            }
        }
        for (GuiGraphics.Op op : frame().ops()) {
            if (op.kind() == GuiGraphics.Kind.TEXT && op.visible() && op.text().equals(label)) {
                return click(op.x() + op.w() / 2, op.y() + op.h() / 2);
            }
        }
        Out.line("error: nothing labelled \"" + label + "\"");
        return false;
    }

    /** Press at the start, drag in steps of at most 5 pixels, release at the end. */
    public static void drag(int x1, int y1, int x2, int y2) {
        move(x1, y1);
        Screen s = screen();
        if (s == null) return;
        s.mouseClicked(x1, y1, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        int steps = Math.max(1, (Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) + 4) / 5);
        for (int i = 1; i <= steps; i++) {
            int nx = x1 + (x2 - x1) * i / steps, ny = y1 + (y2 - y1) * i / steps;
            int dx = nx - mouseX, dy = ny - mouseY;
            mouseX = nx;
            mouseY = ny;
            s = screen();
            if (s == null) return;
            s.mouseMoved(nx, ny);
            s.mouseDragged(nx, ny, GLFW.GLFW_MOUSE_BUTTON_LEFT, dx, dy);
        }
        s = screen();
        if (s != null) s.mouseReleased(x2, y2, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        frame();
    }

    /** The wheel turns by the amount (positive is away from the user) with the mouse at the point. */
    public static boolean scroll(int x, int y, double amount) {
        move(x, y);
        Screen s = screen();
        return s != null && s.mouseScrolled(x, y, 0, amount);
    }

    /** The GLFW code of a key name, or -1. */
    public static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        return switch (n) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            default -> n.length() == 1 && (n.charAt(0) >= 'A' && n.charAt(0) <= 'Z' || n.charAt(0) >= '0' && n.charAt(0) <= '9')
                    ? n.charAt(0) : -1; // GLFW codes letters and digits by their ASCII upper case
        };
    }

    private static int modifiers() {
        return Screen.hasShiftDown() ? GLFW.GLFW_MOD_SHIFT : 0;
    }

    /** A key pressed and released. */
    public static boolean key(String name) {
        boolean handled = press(name);
        if (keyCode(name) >= 0) release(name);
        return handled;
    }

    /** A key goes down: the screen gets keyPressed. */
    public static boolean press(String name) {
        int code = keyCode(name);
        if (code < 0) {
            Out.line("error: unknown key " + name);
            return false;
        }
        InputConstants.setKeyDown(code, true);
        Screen s = screen();
        return s != null && s.keyPressed(code, 0, modifiers());
    }

    /** A key comes up: the screen gets keyReleased. */
    public static boolean release(String name) {
        int code = keyCode(name);
        if (code < 0) {
            Out.line("error: unknown key " + name);
            return false;
        }
        InputConstants.setKeyDown(code, false);
        Screen s = screen();
        return s != null && s.keyReleased(code, 0, modifiers());
    }

    /** Each character typed into the screen (charTyped), in order. */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            Screen s = screen();
            if (s != null) s.charTyped(c, modifiers());
        }
    }
}
