/*
 * Carries one pass action from client to server as a kind code, a string id, two ints and a tag.
 * It hands the action to the pass manager only after the sender and the id length pass their
 * checks.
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
import org.jalmeza.game.pass.PassManager;

/** C2S pass actions: open, claim, add xp, save, delete. */
public record PassActionPayload(int kind, String id, int a, int b, CompoundTag data) implements CustomPacketPayload {

    /**
     * Values for kind; the record accepts any int, so range checks are left to the pass manager.
     */
    public static final int OPEN = 0;
    public static final int CLAIM = 1;
    public static final int ADD_XP = 2;
    public static final int SAVE = 3;
    public static final int DELETE = 4;

    public static final Type<PassActionPayload> TYPE = new Type<>(Game.id("pass_action"));
    /**
     * Fields go on the wire in record order, which must match the constructor handed to composite.
     */
    public static final StreamCodec<ByteBuf, PassActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PassActionPayload::kind,
            ByteBufCodecs.STRING_UTF8, PassActionPayload::id,
            ByteBufCodecs.VAR_INT, PassActionPayload::a,
            ByteBufCodecs.VAR_INT, PassActionPayload::b,
            ByteBufCodecs.COMPOUND_TAG, PassActionPayload::data,
            PassActionPayload::new);

    /**
     * Shortcut for actions that need one int: b is zero and data is an empty tag.
     */
    public static PassActionPayload of(int kind, String id, int a) {
        return new PassActionPayload(kind, id, a, 0, new CompoundTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PassActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sp)) return;
        // Ids longer than 40 chars are dropped without a reply; a 41-char id never reaches the
        // manager.
        if (payload.id().length() > 40) return;
        PassManager.handle(sp, payload);
    }
}
