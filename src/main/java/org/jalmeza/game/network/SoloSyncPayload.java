/*
 * Sends a solo minigame's state from server to client as a game key plus a tag, which the client
 * stores in its solo data.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientSoloData;

/** S2C solo-minigame state sync. */
public record SoloSyncPayload(String game, CompoundTag data) implements CustomPacketPayload {

    public static final Type<SoloSyncPayload> TYPE = new Type<>(Game.id("solo_sync"));
    /**
     * The game string is written first, then the tag, matching the record's component order.
     */
    public static final StreamCodec<ByteBuf, SoloSyncPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SoloSyncPayload::game,
            ByteBufCodecs.COMPOUND_TAG, SoloSyncPayload::data,
            SoloSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SoloSyncPayload payload, IPayloadContext context) {
        // enqueueWork runs the update on the main thread, where client state is read, rather than
        // in the handler's own context.
        context.enqueueWork(() -> ClientSoloData.update(payload.game(), payload.data()));
    }
}
