/*
 * Exercises TetrisReplay on its own. run rebuilds a TetrisGame from a seed and tick-stamped inputs
 * up to an end tick, and encode and decode turn such input lists into bytes and back. The tests
 * check that replays are deterministic, that the end tick decides which inputs apply, and which
 * data and limits make decode return null.
 */
package org.jalmeza.game.tetris;

import static org.jalmeza.game.tetris.TetrisGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

class TetrisReplayTest {
    static List<int[]> inputs(int shift) {
        // The two shift slots are the only difference between the LEFT and RIGHT variants.
        int[] pattern = {LEFT, LEFT, HARD, RIGHT, CW, HARD, shift, shift, HARD, SOFT, CCW, HOLD, HARD};
        List<int[]> ins = new ArrayList<>();
        // 120 inputs seven ticks apart fill ticks 0 to 833, and the final hard drop at 900 lands
        // exactly on the end tick the tests replay to.
        for (int i = 0; i < 120; i++) {
            ins.add(new int[]{i * 7, pattern[i % pattern.length]});
        }
        ins.add(new int[]{900, HARD});
        return ins;
    }

    @Test
    void sameSeedAndInputsReplayTheSameGame() {
        TetrisGame a = TetrisReplay.run(11, TetrisReplay.decode(TetrisReplay.encode(inputs(LEFT))), 900);
        TetrisGame b = TetrisReplay.run(11, inputs(LEFT), 900);
        assertTrue(a.score > 0);
        assertEquals(a.score, b.score);
        assertArrayEquals(a.board, b.board);
        TetrisGame c = TetrisReplay.run(11, inputs(RIGHT), 900);
        assertFalse(java.util.Arrays.equals(a.board, c.board));
        TetrisGame d = TetrisReplay.run(12, inputs(LEFT), 900);
        assertFalse(java.util.Arrays.equals(a.board, d.board));
    }

    @Test
    void inputsAtTheEndTickApplyWithoutATick() {
        List<int[]> drop = List.of(new int[]{10, HARD});
        TetrisGame g = TetrisReplay.run(3, drop, 10);
        assertEquals(10, g.tickCount);
        assertTrue(g.score > 0);
        // An end tick of 9 leaves the drop at tick 10 out, so nothing scores.
        assertEquals(0, TetrisReplay.run(3, drop, 9).score);
    }

    @Test
    void encodingRoundTripsAndMalformedDataIsRefused() {
        // Two inputs on tick 300 check that the order of same-tick inputs survives the round trip.
        List<int[]> ins = List.of(new int[]{0, HOLD}, new int[]{300, LEFT}, new int[]{300, HARD}, new int[]{70000, CW});
        List<int[]> back = TetrisReplay.decode(TetrisReplay.encode(ins));
        assertEquals(ins.size(), back.size());
        for (int i = 0; i < ins.size(); i++) {
            assertArrayEquals(ins.get(i), back.get(i));
        }
        assertNull(TetrisReplay.decode(new byte[]{(byte) 0x80})); // truncated varint
        assertNull(TetrisReplay.decode(new byte[]{5})); // no action byte
        assertNull(TetrisReplay.decode(new byte[]{5, 7})); // unknown action
        assertNull(TetrisReplay.decode(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 1, 0}));
        // Exactly MAX_TICKS is accepted and one past it refused; likewise MAX_INPUTS inputs decode
        // and one more is refused.
        assertNull(TetrisReplay.decode(TetrisReplay.encode(List.of(new int[]{TetrisReplay.MAX_TICKS + 1, LEFT}))));
        assertNotNull(TetrisReplay.decode(TetrisReplay.encode(List.of(new int[]{TetrisReplay.MAX_TICKS, LEFT}))));
        List<int[]> many = new ArrayList<>(Collections.nCopies(TetrisReplay.MAX_INPUTS, new int[]{0, LEFT}));
        assertNotNull(TetrisReplay.decode(TetrisReplay.encode(many)));
        many.add(new int[]{0, LEFT});
        assertNull(TetrisReplay.decode(TetrisReplay.encode(many)));
    }
}
