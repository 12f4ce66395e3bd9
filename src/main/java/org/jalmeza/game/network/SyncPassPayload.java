/*
 * Sends pass state from server to client together with an open code and an id. The client stores
 * the state, then routes the open code and id to its hooks.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientHooks;
import org.jalmeza.game.client.ClientPassData;

/** S2C pass state; open and id are routed to the client hooks. */
public record SyncPassPayload(CompoundTag data, int open, String id) implements CustomPacketPayload {

    public static final Type<SyncPassPayload> TYPE = new Type<>(Game.id("sync_pass"));
    /**
     * Order on the wire is tag, open, id, matching the record's components.
     */
    public static final StreamCodec<ByteBuf, SyncPassPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, SyncPassPayload::data,
            ByteBufCodecs.VAR_INT, SyncPassPayload::open,
            ByteBufCodecs.STRING_UTF8, SyncPassPayload::id,
            SyncPassPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncPassPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Stored data is updated before routing, so the hooks see the new pass state when they
            // act on open and id.
            ClientPassData.update(payload.data());
            ClientHooks.routePass(payload.open(), payload.id());
        });
    }
}
