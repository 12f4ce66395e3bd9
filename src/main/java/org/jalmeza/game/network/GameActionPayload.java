/*
 * Carries one game action from client to server as a kind code, two short names and three integer
 * parameters. CODEC writes the six fields in record order, and handle passes the decoded record to
 * SessionManager.handleAction only for a server player. Verbs without parameters are built through
 * of, whose empty names always pass the length check in handle.
 */
package org.jalmeza.game.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jalmeza.game.Game;
import org.jalmeza.game.session.SessionManager;

/**
 * C2S: one game action; {@link #kind} selects the verb and the remaining fields
 * carry its parameters (unused fields are zero/empty).
 */
public record GameActionPayload(
        int kind, String game, String target, int a, int b, int c)
        implements CustomPacketPayload {

    /**
     * These are the values for kind; handle does not check them, so SessionManager.handleAction
     * receives whatever integer arrives.
     */
    public static final int CHALLENGE = 0;
    public static final int BOT = 1;
    public static final int ACCEPT = 2;
    public static final int REJECT = 3;
    public static final int MOVE = 4;
    public static final int WITHDRAW = 5;

    public static final Type<GameActionPayload> TYPE =
            new Type<>(Game.id("game_action"));

    /**
     * Fields are written in the listed order and read back into the canonical constructor in that
     * same order, so both sides must share this exact sequence.
     */
    public static final StreamCodec<ByteBuf, GameActionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GameActionPayload::kind,
                    ByteBufCodecs.STRING_UTF8, GameActionPayload::game,
                    ByteBufCodecs.STRING_UTF8, GameActionPayload::target,
                    ByteBufCodecs.VAR_INT, GameActionPayload::a,
                    ByteBufCodecs.VAR_INT, GameActionPayload::b,
                    ByteBufCodecs.VAR_INT, GameActionPayload::c,
                    GameActionPayload::new);

    /** Convenience for verbs without parameters. */
    public static GameActionPayload of(int kind) {
        return new GameActionPayload(kind, "", "", 0, 0, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(GameActionPayload p, IPayloadContext ctx) {
        // Returns without acting unless the context player is a ServerPlayer, which also binds sp
        // for the forwarding call.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // Ignore actions whose game or target name is longer than 16 characters.
        if (p.game().length() <= 16 && p.target().length() <= 16) {
            SessionManager.handleAction(sp, p);
        }
    }
}
