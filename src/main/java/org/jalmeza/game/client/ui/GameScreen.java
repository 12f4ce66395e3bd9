/*
 * Provides the common frame for game screens: a centered panel with a header band, title, token
 * readout and an optional back button. Subclasses add widgets in buildContent and extra drawing in
 * renderContent. init runs computeSize first, then fixes left and top, then calls buildContent, so
 * content can be positioned from left and top. When hasRules is true, a rules panel gets the first
 * chance at every mouse event. The token readout's bounds are recorded while the background draws
 * and are later hit-tested by mouseClicked.
 */
package org.jalmeza.game.client.ui;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.screen.GameWalletScreen;

/** Shared framed screen for the games. */
public abstract class GameScreen extends Screen {
    /**
     * Height of the header band. The accent line is drawn just below it, and the rules panel
     * receives it with its bounds.
     */
    protected static final int HEADER_H = 24;

    @Nullable protected final Screen parent;
    protected int panelW, panelH, left, top;
    /**
     * Filled in on every background render. Both stay 0 before the first frame, so the wallet
     * click test cannot match until then.
     */
    private int tokenX, tokenW;
    /**
     * The open or closed state lives in the static RulesPanel.open field rather than in this
     * instance, so it is shared by every screen using the panel.
     */
    private final RulesPanel rules = new RulesPanel();
    private GameButton rulesBtn;

    /** Override to return true to get the shared rules panel and its toggle button. */
    protected boolean hasRules() { return false; }
    /** id + variant used to look up the rules text; defaults to the active session. */
    protected String rulesGame() {
        // A null result makes render skip the rules panel entirely.
        return ClientGameState.session == null ? null : ClientGameState.session.getString("game");
    }
    protected int rulesVariant() {
        return ClientGameState.session == null ? 0 : ClientGameState.session.getInt("variant");
    }
    /** Whether the rules panel covers the point (x,y). */
    protected boolean rulesBlocks(double mx, double my) { return hasRules() && rules.contains(mx, my); }

    protected GameScreen(Component title, @Nullable Screen parent, int panelW, int panelH) {
        super(title);
        this.parent = parent;
        this.panelW = panelW;
        this.panelH = panelH;
    }

    protected abstract void buildContent();

    /** Final size decision at init time (panelW/panelH seeded in ctor). */
    protected void computeSize() {}
    /**
     * Caps the desired size to the screen minus a 16-pixel margin, but never below 200 wide or 150
     * tall. For example, width 180 gives max(200, 164) = 200, so a tiny screen can be overflowed.
     */
    protected int fitW(int desired) { return Math.min(desired, Math.max(200, width - 16)); }
    protected int fitH(int desired) { return Math.min(desired, Math.max(150, height - 16)); }

    // Theme — override to re-skin a single game.
    protected int panelColor() { return UiTheme.PANEL; }
    protected int headerColor() { return UiTheme.HEADER; }
    protected int accentColor() { return UiTheme.BORDER; }
    protected int titleColor() { return UiTheme.GOLD; }

    /** Extra drawing on top of the frame and widgets. */
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float ticks) {}
    /** Clicking the token readout opens the wallet screen. */
    protected boolean tokenClickOpensWallet() { return true; }

    @Override
    protected void init() {
        // Must run before left and top are derived, because they center the final panelW and
        // panelH.
        computeSize();
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        if (parent != null) {
            addRenderableWidget(new GameButton(left + 8, top + panelH - 24, 62, 16,
                    Component.translatable("game.button.back"), GameButton.Style.GHOST, this::onClose));
        }
        buildContent();
        if (hasRules()) {
            // The button only flips the shared flag. Its label and selected look are refreshed in
            // render each frame.
            rulesBtn = new GameButton(left + 96, top + 4, 62, 16, Component.translatable("game.rules.show"),
                    GameButton.Style.GHOST, () -> RulesPanel.open = !RulesPanel.open);
            addRenderableWidget(rulesBtn);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float ticks) {
        // Translucent overlay that dims the world behind the panel.
        g.fill(0, 0, width, height, UiTheme.OVERLAY);
        UiTheme.frame(g, left, top, panelW, panelH, panelColor(), accentColor());
        g.fill(left, top, left + panelW, top + HEADER_H, headerColor());
        g.fill(left, top + HEADER_H, left + panelW, top + HEADER_H + 1,
                accentColor() == UiTheme.BORDER ? UiTheme.GLOW : accentColor());
        g.drawString(font, getTitle(), left + 10, top + 8, titleColor(), true);
        // The returned width is used to compute the readout's left edge, so the wallet click
        // matches exactly what was drawn.
        tokenW = TokenDisplay.render(g, font, left + panelW - 6, top + 3);
        tokenX = left + panelW - 6 - tokenW;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float ticks) {
        super.render(g, mouseX, mouseY, ticks);
        // Draws after super.render, so content and the rules panel appear above the frame and
        // widgets.
        renderContent(g, mouseX, mouseY, ticks);
        if (hasRules() && rulesBtn != null && rulesGame() != null) {
            rulesBtn.setMessage(Component.translatable(RulesPanel.open ? "game.rules.hide" : "game.rules.show"));
            rulesBtn.selected(RulesPanel.open);
            // Bounds are refreshed every frame, so a resize is reflected before drawing and before
            // the next hit test.
            rules.setBounds(width, left, panelW, top, panelH, HEADER_H);
            rules.render(g, font, rulesGame(), rulesVariant());
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Returning early stops scrolls over the rules panel from reaching the widgets beneath it.
        if (hasRules() && rules.mouseScrolled(mx, my, sy)) return true;
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (hasRules() && rules.mouseDragged(mx, my)) return true;
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (hasRules() && rules.mouseReleased()) return true;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (hasRules() && rules.mouseClicked(mx, my, button)) return true;
        // Left button only. The hit box is the readout's width and height, starting 3 below the
        // panel top.
        if (button == 0 && tokenClickOpensWallet() && mx >= tokenX && mx < tokenX + tokenW
                && my >= top + 3 && my < top + 3 + TokenDisplay.H) {
            minecraft.setScreen(new GameWalletScreen(this));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }

    /** Amount editor row: [ - ][ amount ][ + ]. */
    protected EditBox addAmountField(int x, int y, int fieldW, int initial, int step,
                                     IntSupplier max,
                                     IntConsumer onChange) {
        // The 19-pixel offset leaves room for the 16-wide minus button and a 3-pixel gap. The plus
        // button at x+fieldW+22 sits the same 3 pixels after the field.
        var box = new EditBox(font, x + 19, y, fieldW, 16, Component.empty());
        box.setMaxLength(9);
        // Allows up to nine digits, so at most 999999999, which always fits in an int. An empty
        // field is allowed and parses as 0.
        box.setFilter(s -> s.matches("\\d{0,9}"));
        box.setValue(String.valueOf(initial));
        // The responder is attached after the initial setValue, so the initial value does not
        // trigger onChange. Later changes, including those made by adjust, do.
        box.setResponder(s -> onChange.accept(parseInt(s)));
        addRenderableWidget(box);
        addRenderableWidget(new GameButton(x, y, 16, 16, Component.literal("-"), GameButton.Style.NORMAL,
                () -> adjust(box, -step, max)));
        addRenderableWidget(new GameButton(x + fieldW + 22, y, 16, 16, Component.literal("+"), GameButton.Style.NORMAL,
                () -> adjust(box, step, max)));
        return box;
    }

    private static void adjust(EditBox box, int delta, IntSupplier max) {
        // Clamps to the range 1 through max, treating a max below 1 as 1. For example, 5 with step
        // -10 gives -5 and becomes 1, and an empty field plus step 10 gives 10.
        int v = Mth.clamp(parseInt(box.getValue()) + delta, 1, Math.max(1, max.getAsInt()));
        box.setValue(String.valueOf(v));
    }

    protected static int parseInt(String s) {
        // Empty or unparsable text yields 0 instead of throwing.
        try { return s.isEmpty() ? 0 : Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }
}
