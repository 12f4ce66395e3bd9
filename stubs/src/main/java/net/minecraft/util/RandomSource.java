// Stand-in for Minecraft's RandomSource: the random numbers an entity or level hands out.
package net.minecraft.util;

import java.util.Random;

/**
 * Wraps java.util.Random; a seeded source repeats the same sequence each run.
 */
public interface RandomSource {
    int nextInt(int bound);

    long nextLong();

    static RandomSource create() {
        Random r = new Random();
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public long nextLong() { return r.nextLong(); }
        };
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return r.nextInt(bound); }
            public long nextLong() { return r.nextLong(); }
        };
    }
}
