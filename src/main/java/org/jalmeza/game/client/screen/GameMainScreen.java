/*
 * Builds the hub screen, with three category cards, a title, a tokens button and a profile strip
 * along the bottom. buildContent lays out the cards and stores the strip bounds, which
 * renderContent, overStrip and mouseClicked then share. The two game cards open a
 * GameCategoryScreen, the pass card sends a payload to the server, the tokens button opens the
 * wallet screen, and a left click on the strip opens the profile screen. Number keys act as
 * shortcuts for the three cards.
 */
package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

import org.jalmeza.game.client.ClientConfigData;
import org.jalmeza.game.client.ClientProfileData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameIcons;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.HubCard;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.PassActionPayload;

/** Hub: tres grandes tarjetas (Casino / Juegos / Pase), cabecera con el título y
 *  banda de perfil abajo (clic → {@link GameProfileScreen}). */
public class GameMainScreen extends GameScreen {

    private static final int MARGIN = 16;
    private static final int GAP = 10;

    private static final int STRIP_H = 34;  // banda de perfil
    private static final int TOKENS_W = 100; // botón de fichas

    /**
     * Bounds of the profile strip, set in buildContent. The strip's height is always STRIP_H.
     */
    private int stripX, stripY, stripW;

    public GameMainScreen() {
        super(Component.translatable("game.screen.main"), null, 440, 270);
    }

    @Override
    protected void computeSize() {
        this.panelW = fitW(440);
        this.panelH = fitH(270);
    }

    private void openCategory(GameType.Category c) {
        minecraft.setScreen(new GameCategoryScreen(this, c));
    }

    /** Pide al servidor abrir la pantalla del Pase. */
    private void openPasses() {
        // Nothing is opened on the client here. The request goes to the server instead.
        PacketDistributor.sendToServer(PassActionPayload.of(PassActionPayload.OPEN, "", 0));
    }

    private static int countAvailable(GameType.Category c) {
        int n = 0;
        // Counts games that are both available and enabled, the same test GameCategoryScreen uses
        // for playable.
        for (GameType t : GameType.in(c)) if (t.available && ClientConfigData.enabled(t)) n++;
        return n;
    }

    @Override
    protected void buildContent() {
        // With a 440 by 270 panel, each card is (440 - 32 - 20) / 3 = 129 wide and max(100, 146) =
        // 146 tall. The height leaves room for the header, the strip and spacing.
        int cardW = (panelW - MARGIN * 2 - GAP * 2) / 3;
        int cardY = top + HEADER_H + 44;
        int cardH = Math.max(100, panelH - HEADER_H - 44 - STRIP_H - 22);

        int x = left + MARGIN;
        addRenderableWidget(new HubCard(x, cardY, cardW, cardH,
                Component.translatable(GameType.Category.GAMBLING.nameKey()),
                Component.translatable(GameType.Category.GAMBLING.descKey()),
                Component.translatable("game.hub.games_count", countAvailable(GameType.Category.GAMBLING)),
                0xFFF2B01E, 1, (g, cx2, cy2) -> GameIcons.draw(g, font, GameType.ROULETTE, cx2, cy2 - 20, 40),
                () -> openCategory(GameType.Category.GAMBLING)));
        x += cardW + GAP;
        addRenderableWidget(new HubCard(x, cardY, cardW, cardH,
                Component.translatable(GameType.Category.MINIGAMES.nameKey()),
                Component.translatable(GameType.Category.MINIGAMES.descKey()),
                Component.translatable("game.hub.games_count", countAvailable(GameType.Category.MINIGAMES)),
                0xFF1FA463, 2, (g, cx2, cy2) -> GameIcons.draw(g, font, GameType.TETRIS, cx2, cy2 - 20, 40),
                () -> openCategory(GameType.Category.MINIGAMES)));
        x += cardW + GAP;
        addRenderableWidget(new HubCard(x, cardY, cardW, cardH,
                Component.translatable("game.hub.pass"),
                Component.translatable("game.hub.pass.desc"),
                Component.translatable("game.hub.pass_stat"),
                0xFF3FA0E8, 3, (g, cx2, cy2) -> {
            g.pose().pushPose();
            // The item is 16 px, so scaling it by 2.5 gives 40 px. Shifting it by 20 centres it on
            // (cx2, cy2).
            g.pose().translate(cx2 - 20, cy2 - 20, 0);
            g.pose().scale(2.5f, 2.5f, 1f);
            g.renderItem(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.NETHER_STAR), 0, 0);
            g.pose().popPose();
        }, this::openPasses));

        // Banda de perfil y, a su derecha, el botón de fichas
        int hy = top + panelH - STRIP_H - 10;
        stripX = left + MARGIN;
        stripY = hy;
        stripW = panelW - MARGIN * 2 - TOKENS_W - GAP;
        addRenderableWidget(new GameButton(left + panelW - MARGIN - TOKENS_W, hy, TOKENS_W, STRIP_H,
                Component.translatable("game.button.tokens"), GameButton.Style.GOLD,
                () -> minecraft.setScreen(new GameWalletScreen(this))));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int cx = left + panelW / 2;
        UiTheme.scaledCentered(g, font, Component.translatable("game.title"), cx, top + HEADER_H + 6, 2.2f, 0xFFF2B01E);
        UiTheme.scaledCentered(g, font, Component.translatable("game.main.subtitle"), cx, top + HEADER_H + 28, 0.9f, 0xFF8EA0B8);
        renderProfileStrip(g, mouseX, mouseY);
    }

    /** Banda inferior de perfil: cara, nombre, nivel y barra de XP. */
    private void renderProfileStrip(GuiGraphics g, int mouseX, int mouseY) {
        boolean hov = overStrip(mouseX, mouseY);
        UiTheme.frame(g, stripX, stripY, stripW, STRIP_H,
                hov ? 0xFF16335A : 0xFF10243F,
                hov ? 0xFF3FA0E8 : 0xFF2C5A8C);
        // The face and name are drawn only when a player exists. The level and XP bar are always
        // drawn.
        if (minecraft.player != null) {
            net.minecraft.client.gui.components.PlayerFaceRenderer.draw(
                    g, minecraft.player.getSkin(), stripX + 4, stripY + 4, 26);
            g.drawString(font, minecraft.player.getName(), stripX + 38, stripY + 5, 0xFFE8EEF7, false);
        }
        // Nivel a la derecha
        Component lvl = Component.translatable("game.profile.level", ClientProfileData.level);
        g.drawString(font, lvl, stripX + stripW - 8 - font.width(lvl), stripY + 5, 0xFFF2B01E, false);
        // Barra de XP
        boolean max = ClientProfileData.needed <= 0;
        int bx = stripX + 38;
        int bw = stripW - 38 - 8;
        int by = stripY + 20;
        UiTheme.frame(g, bx, by, bw, 8, 0xFF0A1424, 0xFF2C5A8C);
        int fill = max ? bw : (int) (bw * Math.min(1.0, (double) ClientProfileData.into
                / Math.max(1, ClientProfileData.needed)));
        if (fill > 0) {
            g.fill(bx, by, bx + fill, by + 8, 0xFF2A7FD6);
            g.fill(bx, by, bx + fill, by + 2, 0xFF3FA0E8);
        }
        // The hover hint is drawn 10 px above the strip.
        if (hov) g.drawCenteredString(font, Component.translatable("game.hub.view_profile"),
                stripX + stripW / 2, stripY - 10, 0xFF8EA0B8);
    }

    private boolean overStrip(double mouseX, double mouseY) {
        return mouseX >= stripX && mouseX < stripX + stripW && mouseY >= stripY && mouseY < stripY + STRIP_H;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left click on the strip is consumed here, before the superclass handles the click.
        if (button == 0 && overStrip(mouseX, mouseY)) {
            minecraft.setScreen(new GameProfileScreen(this));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Each case lists two key codes for the same digit, and handled keys return true.
        switch (keyCode) {
            case GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_KP_1 -> openCategory(GameType.Category.GAMBLING);
            case GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_KP_2 -> openCategory(GameType.Category.MINIGAMES);
            case GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_KP_3 -> openPasses();
            default -> { return super.keyPressed(keyCode, scanCode, modifiers); }
        }
        return true;
    }
}
