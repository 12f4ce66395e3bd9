package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameCard;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.PassActionPayload;

/** Hub: game cards plus profile, wallet and pass buttons. */
public class GameMainScreen extends GameScreen {
    private static final int CARD_W = 92;
    private static final int CARD_H = 62;
    private static final int GAP = 10;

    public GameMainScreen() {
        super(Component.translatable("game.screen.main"), null, 316, 238);
    }

    @Override
    protected void buildContent() {
        GameType[] games = GameType.values();
        int y0 = top + 24 + 44;
        // Centres a row of three cards: 3 × 92 + 2 × 10 = 296 px inside a 316 px panel leaves 10
        // px each side.
        int x0 = left + (panelW - (3 * CARD_W + 2 * GAP)) / 2;
        // Assumes at least three game types; the first three always fill the top row.
        for (int i = 0; i < 3; i++) addCard(games[i], x0 + i * (CARD_W + GAP), y0);
        int y1 = y0 + CARD_H + GAP;
        // The second row holds every remaining type, centred by its own width; too many would
        // overflow the panel.
        int rest = games.length - 3;
        int x1 = left + (panelW - (rest * CARD_W + (rest - 1) * GAP)) / 2;
        for (int i = 3; i < games.length; i++) addCard(games[i], x1 + (i - 3) * (CARD_W + GAP), y1);
        int by = y1 + CARD_H + 8;
        // Bottom buttons reuse the card width and start at x0, so they line up with the top row.
        int bw = CARD_W;
        addRenderableWidget(new GameButton(x0, by, bw, 18, Component.translatable("game.button.profile"),
            GameButton.Style.NORMAL, () -> minecraft.setScreen(new GameProfileScreen(this))));
        addRenderableWidget(new GameButton(x0 + bw + GAP, by, bw, 18, Component.translatable("game.button.tokens"),
            GameButton.Style.GOLD, () -> minecraft.setScreen(new GameWalletScreen(this))));
        addRenderableWidget(new GameButton(x0 + 2 * (bw + GAP), by, bw, 18, Component.translatable("game.button.pass"),
            GameButton.Style.NORMAL, () -> PacketDistributor.sendToServer(PassActionPayload.of(0, "", 0))));
    }

    private void addCard(GameType type, int x, int y) {
        addRenderableWidget(new GameCard(x, y, CARD_W, CARD_H, type, () -> {
            // Solo games open their own screens; all others go through challenge setup.
            if (type == GameType.TETRIS) minecraft.setScreen(new TetrisScreen(this));
            else if (type == GameType.ROULETTE) minecraft.setScreen(new RouletteScreen(this));
            else minecraft.setScreen(new GameChallengeScreen(this, type));
        }));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        int cx = left + panelW / 2;
        UiTheme.scaledCentered(g, font, Component.translatable("game.title"), cx, top + 24 + 8, 2.5F, -872418);
        UiTheme.scaledCentered(g, font, Component.translatable("game.main.subtitle"), cx, top + 24 + 31, 0.85F, -7429960);
    }
}
