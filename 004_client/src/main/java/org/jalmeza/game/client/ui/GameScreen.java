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

public abstract class GameScreen extends Screen {

    protected static final int HEADER_H = 24;

    @Nullable
    protected final Screen parent;
    protected final int panelW;
    protected final int panelH;
    protected int left;
    protected int top;
    private int tokenX;
    private int tokenW;
    private final RulesPanel rules = new RulesPanel();
    private GameButton rulesBtn;

    /** Whether this screen shows the rules button and panel. */
    protected boolean hasRules() {
        return false;
    }

    /** The rules panel is a live overlay (draggable, scrollable), so a click on it
     *  or inside it must not fall through to whatever is drawn underneath. */
    protected boolean rulesBlocks(double mx, double my) {
        return hasRules() && rules.contains(mx, my);
    }

    protected GameScreen(Component title, @Nullable Screen parent, int panelW, int panelH) {
        super(title);
        this.parent = parent;
        this.panelW = panelW;
        this.panelH = panelH;
    }

    /** Add the game's widgets (called from init, after layout is known). */
    protected abstract void buildContent();

    /** Draw the game's content (called from render, after the widgets). */
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
    }

    /** Whether clicking the token display opens the wallet screen. */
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
        if (hasRules()) {
            // Placed in the header bar, next to the title.
            rulesBtn = new GameButton(left + 96, top + 4, 62, 16,
                    Component.translatable("game.rules.show"), GameButton.Style.GHOST,
                    () -> RulesPanel.open = !RulesPanel.open);
            addRenderableWidget(rulesBtn);
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Dim everything behind the panel.
        g.fill(0, 0, width, height, 0xCC050A14);
        UiTheme.frame(g, left, top, panelW, panelH, 0xFF0D12AE, 0xFF2C5A8C);
        g.fill(left, top, left + panelW, top + HEADER_H, 0xFF0A1424);
        g.hLine(left, left + panelW - 1, top + HEADER_H, 0xFF3FA0E8);
        g.drawString(font, getTitle(), left + 10, top + 8, 0xFFF2B01E, true);

        tokenW = TokenDisplay.render(g, font, left + panelW - 6, top + 3);
        tokenX = left + panelW - 6 - tokenW;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderContent(g, mx, my, pt);
        if (hasRules() && rulesBtn != null && ClientGameState.session != null) {
            rulesBtn.setMessage(Component.translatable(
                    RulesPanel.open ? "game.rules.hide" : "game.rules.show"));
            // Shown as selected while the panel is open.
            rulesBtn.selected(RulesPanel.open);
            rules.setBounds(width, left, panelW, top, panelH, HEADER_H);
            rules.render(g, font, ClientGameState.session.getString("game"),
                    ClientGameState.session.getInt("variant"));
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (hasRules() && rules.mouseScrolled(mx, my, scrollY)) return true;
        return super.mouseScrolled(mx, my, scrollX, scrollY);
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
        if (button == 0 && tokenClickOpensWallet()
                && mx >= tokenX && mx < tokenX + tokenW
                && my >= top + 3 && my < top + 3 + 18) {
            // This screen becomes the wallet's parent.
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

    /**
     * Build a {@code [-] [ field ] [+]} stepper at {@code x, y}.
     * {@code onChange} receives the current field value (0 when cleared), so a caller
     * can track a number while the field is still being typed into.
     */
    protected EditBox addAmountField(int x, int y, int fieldW, int initial, int step,
            IntSupplier max, IntConsumer onChange) {
        EditBox box = new EditBox(font, x + 19, y, fieldW, 16, Component.empty());
        box.setMaxLength(9);
        box.setFilter(s -> s.matches("\\d{0,9}"));
        box.setValue(String.valueOf(initial));
        box.setResponder(s -> onChange.accept(parseInt(s)));
        addRenderableWidget(box);

        addRenderableWidget(new GameButton(x, y, 16, 16,
                Component.literal("-"), GameButton.Style.NORMAL, () -> adjust(box, -step, max)));
        addRenderableWidget(new GameButton(x + fieldW + 22, y, 16, 16,
                Component.literal("+"), GameButton.Style.NORMAL, () -> adjust(box, step, max)));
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
