/*
 * Checks that a Galaga run is fully determined by its seed and a list of timed inputs, and that
 * the byte encoding of such a list survives a round trip while malformed or oversized data decodes
 * to null. The inputs helper builds [tick, action] pairs, the replay class encodes, decodes and
 * runs them, and the tests compare the final game fields of runs that should match.
 */
package org.jalmeza.game.galaga;

import static org.jalmeza.game.galaga.GalagaGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class GalagaReplayTest {
    /**
     * Builds alternating left and right taps: t = 50 gives (50 / 100) % 2 = 0, so LEFT_DOWN at 50
     * and LEFT_UP at 90, then t = 150 gives RIGHT_DOWN at 150 and RIGHT_UP at 190, with the last
     * pair at 2950 and 2990, inside a 3000-tick run. With fire, the fire button is pressed at tick
     * 0 and never released.
     */
    static List<int[]> inputs(boolean fire) {
        List<int[]> ins = new ArrayList<>();
        if (fire) {
            ins.add(new int[]{0, FIRE_DOWN});
        }
        for (int t = 50; t < 3000; t += 100) {
            ins.add(new int[]{t, (t / 100) % 2 == 0 ? LEFT_DOWN : RIGHT_DOWN});
            ins.add(new int[]{t + 40, (t / 100) % 2 == 0 ? LEFT_UP : RIGHT_UP});
        }
        return ins;
    }

    @Test
    void sameSeedAndInputsReplayTheSameGame() {
        GalagaGame a = GalagaReplay.run(5, GalagaReplay.decode(GalagaReplay.encode(inputs(true))), 3000);
        GalagaGame b = GalagaReplay.run(5, inputs(true), 3000);
        assertTrue(a.score > 0);
        assertEquals(a.score, b.score);
        assertEquals(a.lives, b.lives);
        assertEquals(a.wave, b.wave);
        assertEquals(a.px, b.px);
        // Without the held fire button the same seed and movement score nothing, so the positive
        // score above comes from shooting.
        assertEquals(0, GalagaReplay.run(5, inputs(false), 3000).score);
        // An input stamped on the run's last tick is still applied: the run stops at tick 7 with
        // fire pressed.
        GalagaGame end = GalagaReplay.run(5, List.of(new int[]{7, FIRE_DOWN}), 7);
        assertEquals(7, end.tickCount);
        assertTrue(end.fire);
    }

    @Test
    void encodingRoundTripsAndMalformedDataIsRefused() {
        List<int[]> ins = List.of(new int[]{0, FIRE_DOWN}, new int[]{200, LEFT_DOWN}, new int[]{200, LEFT_UP},
                new int[]{MAX_TICKS, FIRE_UP});
        List<int[]> back = GalagaReplay.decode(GalagaReplay.encode(ins));
        assertEquals(ins.size(), back.size());
        for (int i = 0; i < ins.size(); i++) {
            assertArrayEquals(ins.get(i), back.get(i));
        }
        assertNull(GalagaReplay.decode(new byte[]{(byte) 0x81})); // truncated varint
        assertNull(GalagaReplay.decode(new byte[]{3})); // no action byte
        assertNull(GalagaReplay.decode(new byte[]{3, 6})); // unknown action
        assertNull(GalagaReplay.decode(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x0f, 0})); // negative
        // Five bytes that each carry the continuation bit and then a sixth byte make a varint
        // longer than five bytes, which is refused.
        assertNull(GalagaReplay.decode(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 1, 0}));
        // A tick one past MAX_TICKS still encodes, but decoding refuses it.
        assertNull(GalagaReplay.decode(GalagaReplay.encode(List.of(new int[]{MAX_TICKS + 1, FIRE_UP}))));
        // Exactly MAX_INPUTS entries decode, and a single extra entry makes the whole list
        // refused.
        List<int[]> many = new ArrayList<>(Collections.nCopies(GalagaReplay.MAX_INPUTS, new int[]{1, FIRE_UP}));
        assertNotNull(GalagaReplay.decode(GalagaReplay.encode(many)));
        many.add(new int[]{1, FIRE_UP});
        assertNull(GalagaReplay.decode(GalagaReplay.encode(many)));
    }
}
