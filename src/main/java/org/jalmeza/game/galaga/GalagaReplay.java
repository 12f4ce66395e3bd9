/*
 * Turns a recorded input list into bytes and back, and replays a match by building a new
 * GalagaGame from its seed and feeding it the inputs tick by tick. encode expects the inputs
 * sorted by tick. decode rebuilds absolute ticks by summing the deltas and rejects values outside
 * the game's bounds, so its output is non-decreasing and ready for run.
 */
package org.jalmeza.game.galaga;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compact encoding of a {@link GalagaGame} input stream and deterministic
 * re-run of a match from its seed.
 *
 * <p>Each {@code {tick, action}} input is written as the tick delta in 7-bit
 * varint form followed by one action byte.
 */
public final class GalagaReplay {

    /** upper bound on the number of inputs {@link #decode} accepts */
    public static final int MAX_INPUTS = 8000;

    private GalagaReplay() {
    }

    /**
     * Encode ordered {tick, action} pairs as varint tick deltas, each
     * followed by its action byte.
     */
    public static byte[] encode(List<int[]> ins) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int prev = 0;
        for (int[] in : ins) {
            // Each tick is stored relative to the previous one; the first is relative to 0.
            int v = in[0] - prev;
            prev = in[0];
            // The low seven bits go first, with the high bit marking that more bytes follow: a
            // delta of 300 becomes 0xAC then 0x02.
            while (v >= 0x80) {
                out.write((v & 0x7f) | 0x80);
                v >>>= 7;
            }
            out.write(v);
            // Only the low byte of the action is written.
            out.write(in[1]);
        }
        return out.toByteArray();
    }

    /** Decode a stream written by {@link #encode}. Returns null for malformed
     *  data: truncated or overlong varints, a missing action byte, negative
     *  deltas, unknown actions, ticks beyond {@link GalagaGame#MAX_TICKS} or
     *  more than {@link #MAX_INPUTS} inputs. */
    public static List<int[]> decode(byte[] data) {
        List<int[]> res = new ArrayList<>();
        int idx = 0;
        int tick = 0;
        while (idx < data.length) {
            int delta = 0, shift = 0;
            while (true) {
                // shift passes 28 only when a sixth byte would be needed, which is more than an
                // int can hold.
                if (idx >= data.length || shift > 28) return null; // truncated or overlong: malformed
                int b = data[idx++] & 0xff;
                delta |= (b & 0x7f) << shift;
                shift += 7;
                if ((b & 0x80) == 0)
                    break;
            }
            if (idx >= data.length) return null; // orphan delta without action byte
            int action = data[idx++] & 0xff;
            // Bits from a fifth byte can reach the sign bit, which the negative checks below
            // catch.
            tick += delta;
            if (delta < 0 || tick < 0 || action > GalagaGame.MAX_ACTION
                    || tick > GalagaGame.MAX_TICKS || res.size() >= MAX_INPUTS)
                return null;
            res.add(new int[] { tick, action });
        }
        return res;
    }

    /** Rebuild the match from its seed and run every recorded input through
     *  it up to {@code endTick}. Inputs stamped exactly at {@code endTick}
     *  are applied after the last tick. */
    public static GalagaGame run(long seed, List<int[]> ins, int endTick) {
        GalagaGame g = new GalagaGame(seed);
        int idx = 0;
        // Inputs stamped t are applied before tick t runs. ins must be ordered by tick, as decode
        // returns it, because idx only moves forward.
        for (int t = 0; t < endTick && !g.over; t++) {
            while (idx < ins.size() && ins.get(idx)[0] == t) g.apply(ins.get(idx++)[1]);
            g.tick();
        }
        // Applies the trailing inputs without ticking, leaving the game at endTick with its final
        // held state.
        while (idx < ins.size() && ins.get(idx)[0] == endTick && !g.over)
            g.apply(ins.get(idx++)[1]);
        return g;
    }
}
