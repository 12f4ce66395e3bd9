/*
 * Sends a player's token balance and the currency unit item id from server to client, where handle
 * stores both in ClientTokenData.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientTokenData;

/** S2C: the player's token balance and the id of the currency unit item. */
public record SyncBalancePayload(long balance, ResourceLocation unit)
        implements CustomPacketPayload {

    public static final Type<SyncBalancePayload> TYPE =
            new Type<>(Game.id("sync_balance"));

    /**
     * VAR_LONG is variable-length, so small balances take few bytes; balance goes before unit,
     * matching the constructor's parameter order.
     */
    public static final StreamCodec<ByteBuf, SyncBalancePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, SyncBalancePayload::balance,
                    ResourceLocation.STREAM_CODEC, SyncBalancePayload::unit,
                    SyncBalancePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncBalancePayload p, IPayloadContext ctx) {
        // enqueueWork schedules ClientTokenData.update as a task on the game's main thread instead
        // of running it inline.
        ctx.enqueueWork(() -> ClientTokenData.update(p.balance(), p.unit()));
    }
}
