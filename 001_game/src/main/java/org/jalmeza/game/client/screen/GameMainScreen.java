package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameCard;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.core.GameType;

/**
 * Main menu: a 3+2 card grid of games, plus Profile, Tokens and a
 * disabled settings slot.
 */
public class GameMainScreen extends GameScreen {

    private static final int CARD_W = 92, CARD_H = 62, GAP = 10;

    public GameMainScreen() {
        super(Component.translatable("game.screen.main"), null, 316, 238);
    }

    @Override
    protected void buildContent() {
        GameType[] games = GameType.values();
        int y0 = top + 24 + 44;
        int x0 = left + (panelW - (CARD_W * 3 + GAP * 2)) / 2;
        for (int i = 0; i < 3; i++) addCard(games[i], x0 + i * (CARD_W + GAP), y0);

        int y1 = y0 + CARD_H + GAP;
        int x1 = left + (panelW - (CARD_W * 2 + GAP)) / 2;
        for (int i = 3; i < 5; i++) addCard(games[i], x1 + (i - 3) * (CARD_W + GAP), y1);

        int by = y1 + CARD_H + 8;
        int bw = 92;
        addRenderableWidget(new GameButton(x0, by, bw, 18,
                Component.translatable("game.button.profile"), GameButton.Style.NORMAL,
                () -> minecraft.setScreen(new GameProfileScreen(this))));
        addRenderableWidget(new GameButton(x0 + bw + GAP, by, bw, 18,
                Component.translatable("game.button.tokens"), GameButton.Style.GOLD,
                () -> minecraft.setScreen(new GameWalletScreen(this))));
        GameButton settings = new GameButton(x0 + 2 * (bw + GAP), by, bw, 18,
                Component.translatable("game.button.settings"), GameButton.Style.GHOST, () -> {});
        settings.active = false;
        settings.setTooltip(Tooltip.create(Component.translatable("game.status.soon")));
        addRenderableWidget(settings);
    }

    private void addCard(GameType type, int x, int y) {
        addRenderableWidget(new GameCard(x, y, CARD_W, CARD_H, type,
                () -> minecraft.setScreen(new GameChallengeScreen(this, type))));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        int cx = left + panelW / 2;
        UiTheme.scaledCentered(g, font, Component.translatable("game.title"), cx, top + 24 + 8, 2.5f, -872418);
        UiTheme.scaledCentered(g, font, Component.translatable("game.main.subtitle"), cx, top + 24 + 31, .85f, -7429960);
    }
}
