/*
 * Shows the pending challenge stored in ClientGameState.invite, a tag holding the challenger, game
 * id, bet and packed options, and lets the player answer it. Accept and Reject each send a
 * GameActionPayload to the server. The screen reads the shared invite again on every frame and
 * tick, and switches back to GameMainScreen once the invite becomes null. Accept is enabled only
 * while the bet is within the client's token balance.
 */
package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.GameActionPayload;

/** Pending challenge from another player — Accept / Reject. */
public class GameInvitationScreen extends GameScreen {

    /**
     * Kept as a field so renderContent can switch its active flag on every frame.
     */
    private GameButton accept;

    public GameInvitationScreen() {
        // Has no parent screen and uses a 240 by 160 panel.
        super(Component.translatable("game.invite.title"), null, 240, 160);
    }

    @Override
    protected void buildContent() {
        // Both buttons sit on one row, 30 pixels above the bottom of the panel.
        int y = top + panelH - 30;
        accept = new GameButton(left + 16, y, 96, 18,
                Component.translatable("game.invite.accept"), GameButton.Style.PRIMARY,
                () -> PacketDistributor.sendToServer(GameActionPayload.of(GameActionPayload.ACCEPT)));
        addRenderableWidget(accept);
        // Mirrors Accept across the panel: the same 16 pixel margin, measured from the right edge.
        addRenderableWidget(new GameButton(left + panelW - 16 - 96, y, 96, 18,
                Component.translatable("game.invite.reject"), GameButton.Style.DANGER,
                () -> {
                    PacketDistributor.sendToServer(GameActionPayload.of(GameActionPayload.REJECT));
                    // Clearing the invite here lets the next tick close the screen. Accept leaves
                    // the invite as it is, so that screen waits until the shared state changes.
                    ClientGameState.invite = null;
                }));
    }

    @Override
    public void tick() {
        super.tick();
        // Invite cleared → back to the menu.
        if (ClientGameState.invite == null) minecraft.setScreen(new GameMainScreen());
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        CompoundTag inv = ClientGameState.invite;
        // The invite can be cleared between a tick and a render, so nothing is drawn without it.
        if (inv == null) return;
        GameType type = GameType.byId(inv.getString("game"));
        int bet = inv.getInt("bet");
        int cx = left + panelW / 2;
        // Recomputed each frame, so the button turns on by itself once the balance catches up. For
        // example, a bet of 50 with a balance of 40 disables it and shows the insufficient-funds
        // line.
        accept.active = bet <= ClientTokenData.balance;

        UiTheme.scaledCentered(g, font, Component.literal(inv.getString("from")), cx, top + HEADER_H + 14, 1.5f, 0xFFF2B01E);
        UiTheme.scaledCentered(g, font, Component.translatable("game.invite.challenges"), cx, top + HEADER_H + 34, 1f, 0xFF8EA0B8);
        if (type != null) {
            UiTheme.scaledCentered(g, font, Component.translatable(type.nameKey()), cx, top + HEADER_H + 50, 2f, 0xFFE8EEF7);
        }
        // The detail line appears only when the game actually offers a choice of variant or seat
        // count.
        if (type != null && (type.variants > 1 || type.seatOptions.length > 1)) {
            // Invite opts: seat count in bits 0-3, variant in bits 4-7.
            int opts = inv.getInt("opts");
            Component detail = Component.empty();
            if (type.variants > 1) {
                // A variant index above the last one is clamped to the last. For example, opts
                // 0x23 gives variant 2 and 3 seats, and with only two variants the index becomes
                // 1.
                detail = Component.translatable(type.variantKey(Math.min((opts >> 4) & 0xF, type.variants - 1)));
            }
            if (type.seatOptions.length > 1) {
                Component seats = Component.translatable("game.challenge.seats", opts & 0xF);
                // When both parts exist, they are joined as "variant · seats". Otherwise the seat
                // text stands alone.
                detail = type.variants > 1 ? Component.empty().append(detail).append(" · ").append(seats) : seats;
            }
            UiTheme.scaledCentered(g, font, detail, cx, top + HEADER_H + 67, .85f, 0xFF8EA0B8);
        }
        UiTheme.scaledCentered(g, font, Component.translatable("game.invite.bet", UiTheme.fmt(bet)), cx, top + HEADER_H + 80, 1.1f, 0xFFF2B01E);
        if (!accept.active) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.challenge.insufficient"), cx, top + HEADER_H + 96, .9f, 0xFFD13A3A);
        }
    }
}
