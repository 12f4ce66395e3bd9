/*
 * Drives PongGame directly by writing its public fields (paddle rows, ball position, velocity,
 * wait, slow, orb) and calling tick(), then reads the same fields back. Ball coordinates are
 * scaled by S, so each test divides by S to compare them with paddle and field pixels. The tests
 * count a point whenever tick() returns true. They cover scoring to WIN, paddle movement and
 * clamping, a sped-up return, the variants' extra balls, blocks and orbs, and the bot's tracking.
 */
package org.jalmeza.game.pong;

import static org.jalmeza.game.pong.PongGame.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PongGameTest {
    /** Both paddles stay at the edge away from ball 0, so nothing is returned. */
    static boolean dodge(PongGame g) {
        for (int p = 0; p < 2; p++) {
            // Ball 0 in the upper half (by / S < H / 2) sends the paddle to the bottom at H -
            // paddleH(p), otherwise to row 0, so neither paddle can meet the ball.
            g.padY[p] = g.by[0] / S < H / 2 ? H - g.paddleH(p) : 0;
        }
        return g.tick();
    }

    @Test
    void firstToFiveWinsAndTheGameStops() {
        PongGame g = new PongGame(0, 1, false, 3);
        int points = 0;
        // The 2000-tick cap keeps the loop bounded in case nobody reaches WIN.
        for (int t = 0; t < 2000 && g.winner < 0; t++) {
            if (dodge(g)) {
                points++;
            }
        }
        // the first serve goes right, and a ball that crosses an edge is served again toward it
        assertEquals(0, g.winner);
        assertArrayEquals(new int[]{WIN, 0}, g.score);
        assertEquals(WIN, points);
        int ticks = g.tickCount;
        // Once a winner is set, tick() scores nothing and leaves tickCount where it was.
        assertFalse(g.tick());
        assertEquals(ticks, g.tickCount);
    }

    @Test
    void paddlesMoveWithinTheField() {
        PongGame g = new PongGame(0, 0, false, 1);
        g.setDir(0, 1);
        g.setDir(1, 2);
        g.setDir(0, 3); // ignored
        g.setDir(2, 1); // ignored
        int y0 = g.padY[0];
        g.tick();
        // Direction 1 moves the paddle up by PAD_SPEED pixels a tick, and direction 2 moves the
        // other paddle down.
        assertEquals(y0 - PAD_SPEED, g.padY[0]);
        // Sixty more ticks are enough to run both paddles into the edges, where they stop at row 0
        // and at H - BASE_H.
        for (int t = 0; t < 60; t++) {
            g.tick();
        }
        assertEquals(0, g.padY[0]);
        assertEquals(H - BASE_H, g.padY[1]);
        g.big[1] = 5; // a taller paddle is pushed back inside
        g.tick();
        // The assertion fixes the taller paddle's height at 66, so its lowest allowed row is H -
        // 66.
        assertEquals(H - 66, g.padY[1]);
    }

    @Test
    void aPaddleReturnsTheBallFaster() {
        PongGame g = new PongGame(0, 0, false, 2);
        for (int t = 0; t < 200 && g.vx[0] > 0; t++) {
            // Centring paddle 1 on the ball's pixel row each tick makes the return certain, and
            // the loop ends once vx turns negative.
            g.padY[1] = g.by[0] / S - BASE_H / 2;
            assertFalse(g.tick());
        }
        assertEquals(1, g.lastHit[0]);
        // -106 is the reversed horizontal velocity after the paddle hit, in S-scaled units.
        assertEquals(-106, g.vx[0]);
    }

    @Test
    void variantsAddBallsObstaclesAndOrbs() {
        assertEquals(2, new PongGame(1, 0, false, 1).nBalls);
        assertEquals(0, PongGame.obstacles(0).length);
        PongGame g = new PongGame(2, 0, false, 1);
        // wait[0] = 0 lets ball 0 move on this very tick, which the test needs for its one-tick
        // checks.
        g.wait[0] = 0;
        // With vy = 0 the ball travels level into the block, and the bound keeps its centre at
        // least R left of pixel column 194.
        g.bx[0] = 186 * S;
        g.by[0] = 58 * S;
        g.vy[0] = 0;
        g.tick();
        assertTrue(g.vx[0] < 0); // bounced off the upper block
        assertTrue(g.bx[0] <= (194 - R) * S);

        g = new PongGame(3, 0, false, 1);
        g.orbX = 150;
        g.orbY = 100;
        g.wait[0] = 0;
        g.bx[0] = 150 * S;
        g.by[0] = 100 * S;
        // lastHit[0] = 0 credits the orb to player 0, and fxWho then reports that player.
        g.lastHit[0] = 0;
        g.tick();
        assertEquals(-1, g.orbX);
        assertEquals(0, g.fxWho);
        // The effect is not fixed by the test, so the switch checks whichever one fxType names: a
        // paddle 22 taller for the hitter, a paddle 16 shorter for the other side, or slow set to
        // 100.
        switch (g.fxType) {
            case FX_BIG -> assertEquals(BASE_H + 22, g.paddleH(0));
            case FX_SHRINK -> assertEquals(BASE_H - 16, g.paddleH(1));
            default -> assertEquals(100, g.slow);
        }
        g = new PongGame(3, 0, false, 1);
        g.wait[0] = 0;
        g.slow = 5;
        int x = g.bx[0];
        g.tick();
        // While slow is positive the ball covers half its velocity in a tick.
        assertEquals(x + g.vx[0] / 2, g.bx[0]);
    }

    @Test
    void botFollowsTheBall() {
        PongGame g = new PongGame(0, 2, true, 4);
        g.padY[1] = 0;
        g.tick();
        // With the bot's paddle at row 0 and the ball below it, the bot picks direction 2, which
        // moves the paddle down.
        assertEquals(2, g.dir[1]);
        assertEquals(5, g.padY[1]); // 3 + difficulty pixels a tick
    }
}
