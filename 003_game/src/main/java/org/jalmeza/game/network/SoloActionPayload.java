package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.solo.SoloManager;

/** C2S solo-mode minigame actions: info, start, submit, spin. */
public record SoloActionPayload(String game, int kind, CompoundTag data) implements CustomPacketPayload {

    /**
     * Values for kind; SoloManager interprets data per kind.
     */
    public static final int INFO = 0;
    public static final int START = 1;
    public static final int SUBMIT = 2;
    public static final int SPIN = 3;

    public static final Type<SoloActionPayload> TYPE = new Type<>(Game.id("solo_action"));
    public static final StreamCodec<ByteBuf, SoloActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SoloActionPayload::game,
            ByteBufCodecs.VAR_INT, SoloActionPayload::kind,
            ByteBufCodecs.COMPOUND_TAG, SoloActionPayload::data,
            SoloActionPayload::new);

    /**
     * Convenience constructor with an empty data tag for actions that carry no payload.
     */
    public static SoloActionPayload of(String game, int kind) {
        return new SoloActionPayload(game, kind, new CompoundTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SoloActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sp)) return;
        // Game names over 16 characters are dropped before they reach SoloManager.
        if (payload.game().length() > 16) return;
        SoloManager.handle(sp, payload);
    }
}
