package org.jalmeza.game.tetris;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

// Compact input replays. Each input is (tick delta as 7-bit varint, action byte).
public final class TetrisReplay {
    public static final int MAX_INPUTS = 40_000;
    /**
     * 108000 ticks at 20 ticks per second.
     */
    public static final int MAX_TICKS = 20 * 90 * 60; // 90 minutes of game time

    private TetrisReplay() {}

    public static byte[] encode(List<int[]> inputs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int last = 0;
        for (int[] in : inputs) {
            int d = in[0] - last;
            last = in[0];
            // Low 7 bits go first and the high bit marks continuation; deltas assume inputs are
            // sorted by tick.
            while (d >= 128) {
                out.write((d & 0x7F) | 0x80);
                d >>>= 7;
            }
            out.write(d);
            out.write(in[1]);
        }
        return out.toByteArray();
    }

    // null on any structural problem (bad varint, action out of range, caps exceeded).
    public static List<int[]> decode(byte[] data) {
        List<int[]> res = new ArrayList<>();
        int i = 0;
        int tick = 0;
        while (i < data.length) {
            int d = 0;
            int shift = 0;
            while (true) {
                // shift above 28 rejects varints longer than five bytes.
                if (i >= data.length || shift > 28) return null;
                int b = data[i++] & 0xFF;
                d |= (b & 0x7F) << shift;
                shift += 7;
                if ((b & 0x80) == 0) break;
            }
            if (i >= data.length) return null;
            int action = data[i++] & 0xFF;
            tick += d;
            // Ticks accumulate, so MAX_TICKS bounds the absolute tick; actions above HOLD are
            // rejected, and so is a fifth varint byte that reaches the sign bit.
            if (d < 0 || tick < 0 || action > TetrisGame.HOLD || tick > MAX_TICKS
                    || res.size() >= MAX_INPUTS) return null;
            res.add(new int[]{tick, action});
        }
        return res;
    }

    // Re-simulate a claimed run: pre-tick inputs at their tick, then tick and repeat up to
    // the claimed end. Inputs stamped exactly at the end are applied without a final tick.
    public static TetrisGame run(long seed, List<int[]> inputs, int endTick) {
        TetrisGame g = new TetrisGame(seed);
        int i = 0;
        for (int t = 0; t < endTick && !g.over; t++) {
            while (i < inputs.size() && inputs.get(i)[0] == t) g.apply(inputs.get(i++)[1]);
            g.tick();
        }
        // Inputs at exactly endTick still count toward the result, e.g. a final hard drop.
        while (i < inputs.size() && inputs.get(i)[0] == endTick && !g.over) {
            g.apply(inputs.get(i++)[1]);
        }
        return g;
    }
}
