/*
 * Network message for single-player game actions, carrying a game name, an action kind code and a
 * free-form compound tag of arguments. The stream codec writes and reads the three fields in
 * record order. On receipt, handle passes the payload to SoloManager only when the sender is a
 * server-side player and the game name is at most 16 characters.
 */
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

public record SoloActionPayload(String game, int kind, CompoundTag data) implements CustomPacketPayload {
    /**
     * Codes for the kind field; which ones apply depends on the named game.
     */
    public static final int INFO = 0, START = 1, SUBMIT = 2, SPIN = 3, DEAL = 4, HIT = 5, STAND = 6, DOUBLE = 7,
            REVEAL = 8;
    public static final Type<SoloActionPayload> TYPE = new Type<>(Game.id("solo_action"));
    /**
     * Field order here must match the record constructor, because composite decodes positionally
     * into SoloActionPayload::new.
     */
    public static final StreamCodec<ByteBuf, SoloActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SoloActionPayload::game,
            ByteBufCodecs.VAR_INT, SoloActionPayload::kind,
            ByteBufCodecs.COMPOUND_TAG, SoloActionPayload::data,
            SoloActionPayload::new);

    /**
     * For actions that need no arguments, data is an empty tag.
     */
    public static SoloActionPayload of(String game, int kind) {
        return new SoloActionPayload(game, kind, new CompoundTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SoloActionPayload p, IPayloadContext ctx) {
        // The instanceof check drops payloads without a server-side player, and the length check
        // bounds the name passed on.
        if (ctx.player() instanceof ServerPlayer sp && p.game().length() <= 16)
            SoloManager.handle(sp, p);
    }
}
