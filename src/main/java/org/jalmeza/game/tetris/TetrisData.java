package org.jalmeza.game.tetris;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

// Per-player Tetris stats. The xp and token counters belong to `day` and reset when the day
// changes; best, games and lines are kept.
public record TetrisData(long best, int games, long lines, long day, int xpToday,
                         int tokensToday) {
    /**
     * Day 0 forces the first forDay call to start a fresh day.
     */
    public static final TetrisData EMPTY = new TetrisData(0, 0, 0, 0, 0, 0);

    public static final Codec<TetrisData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("best", 0L).forGetter(TetrisData::best),
            Codec.INT.optionalFieldOf("games", 0).forGetter(TetrisData::games),
            Codec.LONG.optionalFieldOf("lines", 0L).forGetter(TetrisData::lines),
            Codec.LONG.optionalFieldOf("day", 0L).forGetter(TetrisData::day),
            Codec.INT.optionalFieldOf("xp", 0).forGetter(TetrisData::xpToday),
            Codec.INT.optionalFieldOf("tok", 0).forGetter(TetrisData::tokensToday)
    ).apply(i, TetrisData::new));

    /**
     * Only the daily counters reset; best, games and lines carry over.
     */
    public TetrisData forDay(long today) {
        return day == today ? this : new TetrisData(best, games, lines, today, 0, 0);
    }
}
