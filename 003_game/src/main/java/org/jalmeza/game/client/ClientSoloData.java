package org.jalmeza.game.client;

import net.minecraft.nbt.CompoundTag;

/** Last server-synced state per solo game; the seq counters bump on each update. */
public final class ClientSoloData {
    /**
     * Empty tags until the first update, so readers never see null here.
     */
    public static CompoundTag tetris = new CompoundTag();
    public static CompoundTag roulette = new CompoundTag();
    public static int tetrisSeq;
    public static int rouletteSeq;

    private ClientSoloData() {}

    /**
     * Unknown game names are ignored and bump no counter.
     */
    public static void update(String game, CompoundTag t) {
        if (game.equals("tetris")) {
            tetris = t;
            // Screens can compare the counter with the one they last saw to notice a new state
            // even when the tag is equal.
            tetrisSeq++;
        } else if (game.equals("roulette")) {
            roulette = t;
            rouletteSeq++;
        }
    }
}
