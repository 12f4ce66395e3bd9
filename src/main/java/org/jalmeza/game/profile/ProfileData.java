/*
 * Holds a player's account as an immutable record whose codec reads each missing field as zero;
 * each with-method returns a new copy, withXp clamping XP at zero and withResult adding one game
 * plus exactly one win, loss or draw.
 */
package org.jalmeza.game.profile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A player's account: level experience plus lifetime win/loss/draw record. */
public record ProfileData(long xp, int games, int wins, int losses, int draws) {

    public static final ProfileData EMPTY = new ProfileData(0, 0, 0, 0, 0);

    /**
     * Partial stored data still decodes, since absent keys default to zero.
     */
    public static final Codec<ProfileData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("xp", 0L).forGetter(ProfileData::xp),
            Codec.INT.optionalFieldOf("games", 0).forGetter(ProfileData::games),
            Codec.INT.optionalFieldOf("wins", 0).forGetter(ProfileData::wins),
            Codec.INT.optionalFieldOf("losses", 0).forGetter(ProfileData::losses),
            Codec.INT.optionalFieldOf("draws", 0).forGetter(ProfileData::draws)
    ).apply(i, ProfileData::new));

    public ProfileData withXp(long v) {
        // For example, withXp(-5) stores 0.
        return new ProfileData(Math.max(0, v), games, wins, losses, draws);
    }

    /** Records one match outcome from the player's perspective (positive = win). */
    public ProfileData withResult(int sign) {
        // For example, sign -3 on 4 games with 1 loss gives 5 games and 2 losses, leaving wins and
        // draws unchanged.
        return new ProfileData(xp, games + 1,
                wins + (sign > 0 ? 1 : 0), losses + (sign < 0 ? 1 : 0), draws + (sign == 0 ? 1 : 0));
    }
}
