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

/**
 * Base class for every in-world game screen. Gives each game a theme-consistent
 * shell: a centered panel, a title bar with the token balance + wallet shortcut, a
 * Back button (when there is a parent), an optional rules overlay, and a numeric
 * amount-field helper.
 *
 * <p>Subclasses implement {@link #buildContent()} (adding their own widgets) and may
 * override {@link #renderContent(GuiGraphics, int, int, float)} for custom drawing.
 */
public abstract class GameScreen extends Screen {
    /**
     * Height of the title bar; the rules panel bounds and the accent line under the bar both use
     * it.
     */
    protected static final int HEADER_H = 24;

    @Nullable protected final Screen parent;
    protected final int panelW;
    protected final int panelH;

    /** Panel origin; valid after {@link #init()}. */
    protected int left, top;

    /**
     * Hit box of the token balance, recomputed on every background draw so clicks follow the width
     * of the current balance.
     */
    private int tokenX, tokenW;

    /** A "what is this" panel; only games that opt in via {@link #hasRules()} show it. */
    private final RulesPanel rules = new RulesPanel();
    private GameButton rulesBtn;

    /** Override to attach the shared rules panel + its toggle button. */
    protected boolean hasRules() { return false; }

    /** Which game this screen plays, read from the session; subclasses override if {@code session} is absent. */
    protected String rulesGame() {
        // Null when there is no session; render then skips the rules overlay entirely.
        return ClientGameState.session == null ? null : ClientGameState.session.getString("game");
    }

    /** The game's active mode/variant (poker's), or 0. Subclasses override as needed. */
    protected int rulesVariant() {
        return ClientGameState.session == null ? 0 : ClientGameState.session.getInt("variant");
    }

    /** True if the rules overlay should swallow a click/hover here (so games ignore it). */
    protected boolean rulesBlocks(double mx, double my) {
        return hasRules() && rules.contains(mx, my);
    }

    protected GameScreen(Component title, @Nullable Screen parent, int panelW, int panelH) {
        super(title);
        this.parent = parent;
        this.panelW = panelW;
        this.panelH = panelH;
    }

    /** Add this game's widgets. {@link #left}/{@link #top} are set before this runs. */
    protected abstract void buildContent();

    // ----- themeable colors (override to recolor per game) ---------------------

    protected int panelColor() { return UiTheme.PANEL; }
    protected int headerColor() { return UiTheme.HEADER; }
    protected int accentColor() { return UiTheme.BORDER; }
    protected int titleColor() { return UiTheme.GOLD; }

    /** Custom dynamic drawing over the panel (text headers, icons, status). */
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) { }

    /** Whether clicking the token area opens the wallet (off in the wallet itself). */
    protected boolean tokenClickOpensWallet() { return true; }

    // ----- lifecycle -----------------------------------------------------------

    @Override
    protected void init() {
        // Centers the panel; init runs again on resize, so these and every widget position are
        // recomputed then.
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        if (parent != null) {
            addRenderableWidget(new GameButton(left + 8, top + panelH - 24, 62, 16,
                    Component.translatable("game.button.back"), GameButton.Style.GHOST, this::onClose));
        }
        // Content is built after the Back button and before the rules toggle, so the widget order
        // is back, game widgets, rules.
        buildContent();
        // Rules toggle in the title bar, left of the token display.
        if (hasRules()) {
            rulesBtn = new GameButton(left + 96, top + 4, 62, 16,
                    Component.translatable("game.rules.show"), GameButton.Style.GHOST,
                    () -> RulesPanel.open = !RulesPanel.open);
            addRenderableWidget(rulesBtn);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, UiTheme.OVERLAY);
        UiTheme.frame(g, left, top, panelW, panelH, panelColor(), accentColor());
        // Title bar.
        g.fill(left, top, left + panelW, top + HEADER_H, headerColor());
        // The default border color gets a brighter glow line under the title; a custom accent is
        // used as it is.
        g.fill(left, top + HEADER_H, left + panelW,
                top + HEADER_H + 1, accentColor() == UiTheme.BORDER ? UiTheme.GLOW : accentColor());
        g.drawString(font, getTitle(), left + 10, top + 8, titleColor(), true);

        // Token balance at the right of the title bar; clicking it opens the wallet.
        tokenW = TokenDisplay.render(g, font, left + panelW - 6, top + 3);
        // TokenDisplay draws right-aligned to this x and returns its width, so the left edge is
        // the anchor minus the width.
        tokenX = left + panelW - 6 - tokenW;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);            // vanilla + custom widgets
        renderContent(g, mx, my, pt);
        // The overlay is drawn last so it sits above the game's own widgets and content.
        if (hasRules() && rulesBtn != null && rulesGame() != null) {
            rulesBtn.setMessage(Component.translatable(RulesPanel.open ? "game.rules.hide" : "game.rules.show"));
            rulesBtn.selected(RulesPanel.open);
            rules.setBounds(width, left, panelW, top, panelH, HEADER_H);
            rules.render(g, font, rulesGame(), rulesVariant());
        }
    }

    // ----- overlay interaction (shared rules panel) ----------------------------

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The rules overlay gets first claim on scroll, drag and release events so an open panel
        // does not pass them to the game underneath.
        if (hasRules() && rules.mouseScrolled(mx, my, sy)) return true;
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int b, double dx, double dy) {
        if (hasRules() && rules.mouseDragged(mx, my)) return true;
        return super.mouseDragged(mx, my, b, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int b) {
        if (hasRules() && rules.mouseReleased()) return true;
        return super.mouseReleased(mx, my, b);
    }

    // ----- click routing -------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The overlay is checked before the token area and the widgets, so a click on an open
        // rules panel never reaches the game.
        if (hasRules() && rules.mouseClicked(mx, my, button)) return true;
        if (button == 0 && tokenClickOpensWallet()
                && mx >= tokenX && mx < tokenX + tokenW && my >= top + 3 && my < top + 3 + 18) {
            minecraft.setScreen(new GameWalletScreen(this));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }

    // ----- helpers -------------------------------------------------------------

    /** A numeric EditBox flanked by -/+ nudge buttons, all registered as widgets. */
    protected EditBox addAmountField(int x, int y, int fieldW, int initial, int step,
                                     IntSupplier max,
                                     IntConsumer onChange) {
        EditBox box = new EditBox(font, x + 19, y, fieldW, 16, Component.empty());
        box.setMaxLength(9);
        // Digits only, at most 9, so any value parsed from the box fits in an int; an empty box is
        // allowed and reads as 0.
        box.setFilter(s -> s.matches("\\d{0,9}"));
        box.setValue(String.valueOf(initial));
        // Every edit, including the setValue calls from the -/+ buttons, reports the parsed
        // amount.
        box.setResponder(s -> onChange.accept(parseInt(s)));
        addRenderableWidget(box);
        addRenderableWidget(new GameButton(x, y, 16, 16, Component.literal("-"),
                GameButton.Style.NORMAL, () -> adjust(box, -step, max)));
        addRenderableWidget(new GameButton(x + fieldW + 22, y, 16, 16, Component.literal("+"),
                GameButton.Style.NORMAL, () -> adjust(box, step, max)));
        return box;
    }

    private static void adjust(EditBox box, int delta, IntSupplier max) {
        // The nudge keeps the value between 1 and max; a max under 1 is treated as 1, so an empty
        // box plus one step gives 1.
        int v = Mth.clamp(parseInt(box.getValue()) + delta, 1, Math.max(1, max.getAsInt()));
        box.setValue(String.valueOf(v));
    }

    protected static int parseInt(String s) {
        // Empty or unparseable text becomes 0 rather than an error.
        try { return s.isEmpty() ? 0 : Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }
}
