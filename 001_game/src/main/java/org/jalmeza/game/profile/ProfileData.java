package org.jalmeza.game.profile;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Perfil del jugador, persistido como attachment (sobrevive al morir y entre sesiones).
 * El nivel se deriva del XP y la configuración, por lo que cambiar la curva (o las recompensas)
 * recalcula a todos los jugadores automáticamente.
 */
public record ProfileData(long xp, int games, int wins, int losses, int draws) {
    public static final ProfileData EMPTY = new ProfileData(0L, 0, 0, 0, 0);

    public static final Codec<ProfileData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("xp", 0L).forGetter(ProfileData::xp),
            Codec.INT.optionalFieldOf("games", 0).forGetter(ProfileData::games),
            Codec.INT.optionalFieldOf("wins", 0).forGetter(ProfileData::wins),
            Codec.INT.optionalFieldOf("losses", 0).forGetter(ProfileData::losses),
            Codec.INT.optionalFieldOf("draws", 0).forGetter(ProfileData::draws)
    ).apply(i, ProfileData::new));

    public ProfileData withXp(long newXp) {
        return new ProfileData(Math.max(0, newXp), games, wins, losses, draws);
    }

    public ProfileData withResult(int outcome) { // 1 victoria, -1 derrota, 0 tablas
        return new ProfileData(xp, games + 1, wins + (outcome > 0 ? 1 : 0),
                losses + (outcome < 0 ? 1 : 0), draws + (outcome == 0 ? 1 : 0));
    }
}
