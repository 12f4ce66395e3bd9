package org.jalmeza.game.client;

import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;

/** Client singleton holding the last-synced session/invite state. */
public final class ClientGameState {
    /** null when no active session */
    public static CompoundTag session;

    /** null when no pending invite */
    public static CompoundTag invite;

    /** client clock time when the last sync arrived */
    public static long recvMillis;

    private ClientGameState() {}

    public static void update(CompoundTag s, CompoundTag inv) {
        session = s.isEmpty() ? null : s;
        invite  = inv.isEmpty() ? null : inv;
        recvMillis = Util.getMillis();
    }

    public static void clear() {
        session = null;
        invite  = null;
    }

    /** Millis elapsed since the current sync was received — interpolation window for timers. */
    public static long elapsedMillis() {
        return Util.getMillis() - recvMillis;
    }
}
