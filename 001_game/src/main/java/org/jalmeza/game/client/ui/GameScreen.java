package org.jalmeza.game.client.ui;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jalmeza.game.client.screen.GameWalletScreen;

/**
 * Base for every game screen: centered panel, title bar, Back button, and a clickable token
 * chip linking to {@link GameWalletScreen}. Subclasses build their widgets in
 * {@link #buildContent} (re-run on resize/rebuild via {@code rebuildWidgets()}) and draw their
 * panels in {@link #renderContent}.
 */
public abstract class GameScreen extends Screen {
    protected static final int HEADER_H = 24;

    @Nullable protected final Screen parent;
    protected final int panelW;
    protected final int panelH;

    protected int left, top;
    private int tokenX, tokenW;

    protected GameScreen(Component title, @Nullable Screen parent, int panelW, int panelH) {
        super(title);
        this.parent = parent;
        this.panelW = panelW;
        this.panelH = panelH;
    }

    /** Add widgets for the current state (called from init and rebuilds). */
    protected abstract void buildContent();

    /** Draw dynamic panel content on top of the chrome. */
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {}

    /** Whether the header token chip opens the wallet. */
    protected boolean tokenClickOpensWallet() {
        return true;
    }

    @Override
    protected void init() {
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        if (parent != null) {
            addRenderableWidget(new GameButton(left + 8, top + panelH - 24, 62, 16,
                    Component.translatable("game.button.back"), GameButton.Style.GHOST, this::onClose));
        }
        buildContent();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, UiTheme.OVERLAY);
        UiTheme.frame(g, left, top, panelW, panelH, UiTheme.PANEL, UiTheme.BORDER);
        g.fill(left, top, left + panelW, top + HEADER_H, UiTheme.HEADER);
        g.fill(left, top + HEADER_H, left + panelW, top + HEADER_H + 1, UiTheme.GLOW);

        g.drawString(font, getTitle(), left + 10, top + 8, UiTheme.GOLD, true);

        tokenW = TokenDisplay.render(g, font, left + panelW - 6, top + 3);
        tokenX = left + panelW - 6 - tokenW;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderContent(g, mx, my, pt);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && tokenClickOpensWallet()
                && mx >= tokenX && mx < tokenX + tokenW
                && my >= top + 3 && my < top + 3 + TokenDisplay.H) {
            minecraft.setScreen(new GameWalletScreen(this));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** [-] [field] [+] amount input; the buttons step by {@code step} and clamp to 1..max. */
    protected EditBox addAmountField(int x, int y, int fieldW, int initial, int step,
                                     IntSupplier max,
                                     IntConsumer onChange) {
        EditBox box = new EditBox(font, x + 19, y, fieldW, 16, Component.empty());
        box.setMaxLength(9);
        box.setFilter(s -> s.matches("\\d{0,9}"));
        box.setValue(String.valueOf(initial));
        box.setResponder(s -> onChange.accept(parseInt(s)));
        addRenderableWidget(box);
        addRenderableWidget(new GameButton(x, y, 16, 16, Component.literal("-"),
                GameButton.Style.NORMAL, () -> adjust(box, -step, max)));
        addRenderableWidget(new GameButton(x + fieldW + 22, y, 16, 16, Component.literal("+"),
                GameButton.Style.NORMAL, () -> adjust(box, step, max)));
        return box;
    }

    private static void adjust(EditBox box, int delta, IntSupplier max) {
        int v = Mth.clamp(parseInt(box.getValue()) + delta, 1, Math.max(1, max.getAsInt()));
        box.setValue(String.valueOf(v));
    }

    protected static int parseInt(String s) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
