/*
 * Sends the server config to the client as one tag and hands it to the client config store.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientConfigData;

/** S2C server config. */
public record SyncConfigPayload(CompoundTag tag) implements CustomPacketPayload {

    public static final Type<SyncConfigPayload> TYPE = new Type<>(Game.id("sync_config"));
    /**
     * Mapping the tag codec makes the wire form just the tag, with no extra fields.
     */
    public static final StreamCodec<ByteBuf, SyncConfigPayload> CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(SyncConfigPayload::new, SyncConfigPayload::tag);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncConfigPayload payload, IPayloadContext context) {
        // The update is queued for the main thread instead of running in place.
        context.enqueueWork(() -> ClientConfigData.update(payload.tag()));
    }
}
