package org.jalmeza.game.client;

import net.minecraft.nbt.CompoundTag;

/** Client singleton for player profile: XP progress, level, win/loss record, level-up rewards. */
public final class ClientProfileData {
    public static int level = 1, games = 0, wins = 0, losses = 0, draws = 0;
    public static long xp = 0L, into = 0L, needed = 0L;
    public static int[] rewardLevels  = new int[0];
    public static int[] rewardAmounts = new int[0];

    private ClientProfileData() {}

    public static void update(CompoundTag t) {
        level = t.getInt("level");
        into = t.getLong("into");
        needed = t.getLong("needed");
        xp = t.getLong("xp");
        games = t.getInt("games");
        wins = t.getInt("wins");
        losses = t.getInt("losses");
        draws = t.getInt("draws");
        rewardLevels  = t.getIntArray("rl");
        rewardAmounts = t.getIntArray("ra");
    }

    /** reset to defaults */
    public static void reset() {
        update(new CompoundTag());
        level = 1; // an empty tag reads level as 0
    }
}
