/*
 * Sends a player's profile as one compound tag from server to client, where handle passes that tag
 * unchanged to ClientProfileData.update.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientProfileData;

/** S2C: a player's profile data. */
public record SyncProfilePayload(CompoundTag tag) implements CustomPacketPayload {

    public static final Type<SyncProfilePayload> TYPE =
            new Type<>(Game.id("sync_profile"));

    /**
     * map wraps the tag codec, building the record from a decoded tag and encoding the tag the
     * record holds, so the wire data is just the NBT compound.
     */
    public static final StreamCodec<ByteBuf, SyncProfilePayload> CODEC =
            ByteBufCodecs.COMPOUND_TAG.map(SyncProfilePayload::new,
                    SyncProfilePayload::tag);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncProfilePayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientProfileData.update(p.tag()));
    }
}
