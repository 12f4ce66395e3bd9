/*
 * Carries a client's request to deposit or withdraw tokens as a flag and an amount. handle clamps
 * the amount, calls TokenManager.deposit or withdraw for a server player, and shows the returned
 * count as an action-bar message.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.token.TokenManager;

/** C2S: deposit or withdraw tokens. */
public record WalletActionPayload(boolean deposit, int amount)
        implements CustomPacketPayload {

    public static final Type<WalletActionPayload> TYPE =
            new Type<>(Game.id("wallet_action"));

    public static final StreamCodec<ByteBuf, WalletActionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, WalletActionPayload::deposit,
                    ByteBufCodecs.VAR_INT, WalletActionPayload::amount,
                    WalletActionPayload::new);

    // Upper bound for a single deposit or withdrawal request.
    private static final int MAX_PER_ACTION = 36 * 64;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WalletActionPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // Clamping keeps the request within 0 to 2304, so 5000 becomes 2304 and -3 becomes 0.
        int amount = Mth.clamp(p.amount(), 0, MAX_PER_ACTION);
        // A zero request returns here without calling TokenManager or sending any message.
        if (amount <= 0) return;
        int moved = p.deposit() ? TokenManager.deposit(sp, amount)
                : TokenManager.withdraw(sp, amount);
        // A result of zero or less shows the nothing key; otherwise the deposited or withdrawn key
        // gets the returned count as its argument, and true puts the text on the action bar.
        sp.displayClientMessage(moved <= 0 ? Component.translatable("game.wallet.nothing")
                        : Component.translatable(
                                p.deposit() ? "game.wallet.deposited" : "game.wallet.withdrawn",
                                moved),
                true);
    }
}
