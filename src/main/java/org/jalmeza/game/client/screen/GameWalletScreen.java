/*
 * Moves tokens between the carried token item and the balance kept on the server. Each amount
 * field writes its value into depositAmt or withdrawAmt, and each button sends a
 * WalletActionPayload with the deposit flag and that amount. The balance and the carried item
 * count are read again on every render, so the shown numbers follow server updates.
 */
package org.jalmeza.game.client.screen;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.WalletActionPayload;
import org.jalmeza.game.token.TokenManager;

/**
 * Token wallet: deposit (carried token units -> system balance) and withdraw
 * (balance -> token units into inventory).
 */
public class GameWalletScreen extends GameScreen {

    /**
     * Passed as the starting value each time buildContent runs, so a typed amount survives a
     * rebuild.
     */
    private int depositAmt = 1;
    private int withdrawAmt = 1;

    public GameWalletScreen(@Nullable Screen parent) {
        super(Component.translatable("game.screen.wallet"), parent, 280, 196);
    }

    @Override
    protected boolean tokenClickOpensWallet() {
        return false;
    }

    private int available() {
        // Counts the token unit item in the player's inventory, or gives 0 when there is no
        // player.
        return minecraft.player == null ? 0 : TokenManager.count(minecraft.player, ClientTokenData.unitItem());
    }

    @Override
    protected void buildContent() {
        int x = left + 16;
        // These y positions must match the section titles drawn in renderContent at top + 98 and
        // top + 138.
        int yDep = top + 98;
        int yWit = top + 138;
        // The limit is a supplier, so the deposit cap follows the inventory count as it changes.
        addAmountField(x, yDep + 12, 64, depositAmt, 10, this::available, v -> depositAmt = v);
        addRenderableWidget(new GameButton(x + 112, yDep + 12, 90, 16,
                Component.translatable("game.wallet.deposit"), GameButton.Style.PRIMARY,
                () -> send(true, depositAmt)));

        // The balance is clamped to the int range before use as a limit. For example,
        // 3,000,000,000 becomes 2,147,483,647.
        addAmountField(x, yWit + 12, 64, withdrawAmt, 10, () -> (int) Math.min(Integer.MAX_VALUE, ClientTokenData.balance), v -> withdrawAmt = v);
        addRenderableWidget(new GameButton(x + 112, yWit + 12, 90, 16,
                Component.translatable("game.wallet.withdraw"), GameButton.Style.NORMAL,
                () -> send(false, withdrawAmt)));
    }

    private void send(boolean deposit, int amount) {
        // Zero or negative amounts are dropped here and never reach the server.
        if (amount > 0) PacketDistributor.sendToServer(new WalletActionPayload(deposit, amount));
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        int cx = left + panelW / 2;
        UiTheme.scaledCentered(g, font, Component.literal(UiTheme.fmt(ClientTokenData.balance)), cx, top + 34, 2.5f, 0xFFF2B01E);
        UiTheme.scaledCentered(g, font, Component.translatable("game.wallet.tokens"), cx, top + 58, .85f, 0xFF8EA0B8);

        // conversion rate with the carried token unit item
        Item unit = ClientTokenData.unitItem();
        Component rate = Component.translatable("game.wallet.rate", unit.getDescription());
        // The extra 20 pixels make room for the 16 pixel item icon and a gap. Starting at cx - rw
        // / 2 centres the icon and text together.
        int rw = font.width(rate) + 20;
        g.renderItem(new ItemStack(unit), cx - rw / 2, top + 72);
        g.drawString(font, rate, cx - rw / 2 + 20, top + 76, 0xFFE8EEF7, false);

        int x = left + 16;
        g.drawString(font, Component.translatable("game.wallet.deposit_title"), x, top + 98, 0xFFE8EEF7, false);
        Component avail = Component.translatable("game.wallet.available", UiTheme.fmt(available()));
        // Right-aligned 16 pixels from the panel's right edge, on the same row as the deposit
        // title.
        g.drawString(font, avail, left + panelW - 16 - font.width(avail), top + 98, 0xFF8EA0B8, false);

        g.drawString(font, Component.translatable("game.wallet.withdraw_title"), x, top + 138, 0xFFE8EEF7, false);
    }
}
