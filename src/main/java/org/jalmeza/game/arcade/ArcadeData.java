/*
 * Keeps a player's arcade counters as an immutable, day-stamped map. Reading goes through of(),
 * which drops the daily "d:" keys once the stored day is older than today(). Writing back happens
 * only through save(). Each update (set, add, max, min) returns a new record over a copied map, so
 * callers must chain the updates and pass the final value to save.
 */
package org.jalmeza.game.arcade;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

import org.jalmeza.game.registry.ModAttachments;

/**
 * A player's arcade records (best scores, totals, last results), stored on the
 * player through the ARCADE attachment.
 *
 * DAILY semantics: when the stored day differs from {@link #today()}, keys
 * prefixed with "d:" are dropped on read; all other keys are kept.
 * v = the numeric stats by key.
 */
public record ArcadeData(long day, Map<String, Long> v) {

    /**
     * Day 0 and no keys; get() on it returns 0 for every key.
     */
    public static final ArcadeData EMPTY = new ArcadeData(0, Map.of());

    /**
     * Both fields are optional, so missing data decodes as day 0 with an empty map.
     */
    public static final Codec<ArcadeData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("day", 0L).forGetter(ArcadeData::day),
            Codec.unboundedMap(Codec.STRING, Codec.LONG).optionalFieldOf("v", Map.of()).forGetter(ArcadeData::v))
            .apply(i, ArcadeData::new));

    /** The arcade's day number (whole days since the epoch, UTC) — the daily-reset epoch. */
    public static long today() {
        // Integer division by the 86,400,000 milliseconds in a day: 172,800,000 ms gives day 2, so
        // the number changes at midnight UTC.
        return System.currentTimeMillis() / 86_400_000L;
    }

    /** Today's arcade data for a player — "d:" keys are dropped if the saved day is stale. */
    public static ArcadeData of(ServerPlayer sp) {
        ArcadeData d = sp.getData(ModAttachments.ARCADE);
        long t = today();
        if (d.day == t) return d;
        Map<String, Long> m = new HashMap<>();
        // On a stale day only non-daily keys are copied into a fresh map stamped with today;
        // nothing is stored until save() is called.
        d.v.forEach((k, val) -> { if (!k.startsWith("d:")) m.put(k, val); });
        return new ArcadeData(t, m);
    }

    public static void save(ServerPlayer sp, ArcadeData d) {
        sp.setData(ModAttachments.ARCADE, d);
    }

    public long get(String key) { return v.getOrDefault(key, 0L); }
    public ArcadeData set(String key, long value) {
        // The map is copied because v may be an immutable Map.of(), and the record itself stays
        // unchanged.
        Map<String, Long> m = new HashMap<>(v);
        m.put(key, value);
        return new ArcadeData(day, m);
    }
    public ArcadeData add(String key, long delta) { return set(key, get(key) + delta); }
    public ArcadeData max(String key, long value) { return value > get(key) ? set(key, value) : this; }
    /** Keep the lowest value; 0 means "unset". */
    public ArcadeData min(String key, long value) {
        long cur = get(key);
        // A stored 0 counts as unset, so any value replaces it: min 37 over 0 gives 37, then min
        // 50 keeps 37.
        return cur == 0 || value < cur ? set(key, value) : this;
    }
}
