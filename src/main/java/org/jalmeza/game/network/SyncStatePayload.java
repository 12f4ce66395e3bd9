/*
 * Sends the open session, the invite inbox and a screen mode from server to client in one payload.
 * handle gives both tags to ClientGameState.update and then calls ClientHooks.route with the mode,
 * with both calls inside one task queued through enqueueWork.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.ClientHooks;

/**
 * S2C: the open session, the local invite inbox and the screen mode to route to.
 */
public record SyncStatePayload(CompoundTag session, CompoundTag invite, int mode)
        implements CustomPacketPayload {

    public static final Type<SyncStatePayload> TYPE =
            new Type<>(Game.id("sync_state"));

    /**
     * The session tag is written first, then the invite tag, then the mode as a VAR_INT.
     */
    public static final StreamCodec<ByteBuf, SyncStatePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, SyncStatePayload::session,
                    ByteBufCodecs.COMPOUND_TAG, SyncStatePayload::invite,
                    ByteBufCodecs.VAR_INT, SyncStatePayload::mode,
                    SyncStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncStatePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Both calls sit in one task, so update always finishes before route runs for the same
            // packet.
            ClientGameState.update(p.session(), p.invite());
            ClientHooks.route(p.mode());
        });
    }
}
