package org.jalmeza.game.client;

import net.minecraft.nbt.CompoundTag;

import org.jalmeza.game.core.GameType;

/** Server-synced game config: enabled games and bet limits (min bet is at least 1). */
public final class ClientConfigData {
    /**
     * Starts with every bit set, so every game counts as enabled until the server sends a mask.
     */
    public static int enabledMask = -1; // bit = GameType ordinal
    public static int minBet = 1;
    /**
     * Zero or below means no upper limit; inRange then checks only the minimum.
     */
    public static int maxBet = 0;

    private ClientConfigData() {}

    public static void update(CompoundTag t) {
        enabledMask = t.getInt("mask");
        // Clamped so a missing or non-positive value still requires a bet of at least 1.
        minBet = Math.max(1, t.getInt("min"));
        maxBet = t.getInt("max");
    }

    public static boolean enabled(GameType type) {
        // Only the low 32 ordinals fit; Java masks the shift count, so ordinal 32 would test bit 0
        // again.
        return (enabledMask & (1 << type.ordinal())) != 0;
    }

    public static boolean inRange(long bet) {
        return bet >= minBet && (maxBet <= 0 || bet <= maxBet);
    }
}
