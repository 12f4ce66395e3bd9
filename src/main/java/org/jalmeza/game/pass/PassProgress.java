package org.jalmeza.game.pass;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Progreso persistente de un jugador en UN pase. XP solo para pases de nivel;
 * {@code claimed} guarda las recompensas ya entregadas (niveles 1-based o dias
 * 1-based) y {@code lastClaim} (ms) controla el cooldown de los pases diarios.
 */
public record PassProgress(long xp, List<Integer> claimed, long lastClaim) {
    public static final PassProgress EMPTY = new PassProgress(0, List.of(), 0);

    /**
     * The field "last" holds lastClaim. Missing fields fall back to 0 or an empty list.
     */
    public static final Codec<PassProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("xp", 0L).forGetter(PassProgress::xp),
            Codec.INT.listOf().optionalFieldOf("claimed", List.of()).forGetter(PassProgress::claimed),
            Codec.LONG.optionalFieldOf("last", 0L).forGetter(PassProgress::lastClaim)
    ).apply(i, PassProgress::new));

    public PassProgress withXp(long newXp) {
        return new PassProgress(newXp, claimed, lastClaim);
    }

    public PassProgress withClaimed(List<Integer> list, long last) {
        // The list is copied so later changes to the caller's list do not alter this record.
        return new PassProgress(xp, new ArrayList<>(list), last);
    }
}
