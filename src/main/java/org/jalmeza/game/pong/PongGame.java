/*
 * Runs a fixed-tick pong match for two paddles, or one paddle against a bot. Ball state uses
 * sub-pixel units, while paddles, obstacles and the orb use pixels. Each tick() moves the paddles
 * from dir, counts down effect timers, runs the orb logic in variant 3, then moves every ball:
 * wall, obstacle and paddle bounces first, scoring last. Variant 1 adds a second ball and variant
 * 2 adds obstacles. A seeded Random drives serves, orbs and bot error, so equal seeds and inputs
 * replay identically.
 */
package org.jalmeza.game.pong;

import java.util.Random;

public final class PongGame {

    // Ball positions and velocities are stored in sub-pixel units (pixels * S).
    public static final int W = 400, H = 240, S = 16;
    /**
     * Paddle width in pixels; PX0 and PX1 are the left x edges of the left and right paddles, R is
     * the ball radius and WIN is the score that ends the match.
     */
    public static final int PW = 6;
    public static final int PX1 = W - 20;
    public static final int PX0 = 14;
    public static final int R = 4;
    public static final int WIN = 5;
    public static final int BASE_H = 44, PAD_SPEED = 5, SERVE_TICKS = 30;

    /**
     * Rectangles as {x, y, width, height} in pixels; only variant 2 has any, and obstacleBounce
     * reads them each tick.
     */
    public static int[][] obstacles(int variant) {
        if (variant != 2) return new int[0][];
        return new int[][] {{194, 40, 12, 36}, {194, 164, 12, 36}};
    }

    /**
     * Power-up kinds stored in fxType, which is kept for 40 ticks so the effect can be shown.
     */
    public static final int FX_BIG = 0, FX_SHRINK = 1, FX_SLOW = 2;

    /**
     * Speeds are sub-pixels per tick: 96 / 16 = 6 pixels at serve, capped at 224 / 16 = 14 pixels.
     */
    private static final int START_SPEED = 96, MAX_SPEED = 224, EFFECT_TICKS = 200;

    public final int variant, difficulty;
    public final boolean vsBot;
    private final Random rnd;

    public final int[] score = new int[2];
    public final int[] padY = new int[] {H / 2 - BASE_H / 2, H / 2 - BASE_H / 2};
    /**
     * Per-player input, where 0 holds still, 1 moves up and 2 moves down.
     */
    public final int[] dir = new int[2];

    public final int nBalls;
    /**
     * Per-ball arrays: wait counts down serve ticks before the ball moves, and lastHit is the
     * paddle that touched it last, or -1 after a serve.
     */
    public final int[] bx, by, vx, vy, wait, lastHit;
    /**
     * An orbX of -1 means no orb is on the field, and orbCd counts ticks until one spawns.
     */
    public int orbX = -1, orbY = -1, orbCd;
    public final int[] big = new int[2], small = new int[2];
    public int slow;
    public int fxType = -1, fxWho, fxAge;

    public int winner = -1, tickCount;
    private int botTarget = H / 2, botCd;

    public PongGame(int variant, int difficulty, boolean vsBot, long seed) {
        this.variant = variant;
        this.difficulty = Math.max(0, Math.min(2, difficulty));
        this.vsBot = vsBot;
        this.rnd = new Random(seed);
        this.nBalls = variant == 1 ? 2 : 1;
        bx = new int[nBalls];
        by = new int[nBalls];
        vx = new int[nBalls];
        vy = new int[nBalls];
        wait = new int[nBalls];
        lastHit = new int[nBalls];
        for (int i = 0; i < nBalls; i++)
            serve(i, i == 0 ? 1 : 0, nBalls == 1 ? 120 : (i == 0 ? 80 : 160));
        orbCd = 160 + rnd.nextInt(60);
    }

    public int paddleH(int p) {
        // Heights are 44 normally, 66 when big, 28 when small and 50 when both effects are active.
        return BASE_H + (big[p] > 0 ? 22 : 0) - (small[p] > 0 ? 16 : 0);
    }

    public void setDir(int p, int d) {
        if (p >= 0 && p < 2 && d >= 0 && d <= 2) dir[p] = d;
    }

    private void serve(int i, int toward, int yUnits) {
        bx[i] = (W / 2) * S;
        by[i] = yUnits * S;
        vx[i] = toward == 1 ? START_SPEED : -START_SPEED;
        // Gives -36 to 36 sub-pixels in steps of 14, offset by plus or minus 8, so a serve is
        // never perfectly flat.
        vy[i] = (rnd.nextInt(5) - 2) * 14 + (rnd.nextBoolean() ? 8 : -8);
        wait[i] = SERVE_TICKS;
        lastHit[i] = -1;
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    private static int bounceVy(int ballY, int padTop, int ph) {
        int centre = (padTop + ph / 2) * S;
        // The ball's offset from the paddle centre, as a percentage of half the height. For
        // example, with ph 44, a ball 11 px below the centre gives off 50, and 50 * 7 * 16 / 100 =
        // 56 sub-pixels per tick; the edges give at most 112.
        int off = clamp((ballY - centre) * 100 / ((ph / 2) * S), -100, 100);
        return (off * 7 * S) / 100;
    }

    /**
     * Returns true when a point was scored or the match has ended; once a winner exists it does
     * nothing and returns false.
     */
    public boolean tick() {
        if (winner >= 0) return false;
        tickCount++;
        boolean scored = false;
        if (vsBot) botThink();
        for (int p = 0; p < 2; p++) {
            // The bot moves 3 to 5 pixels per tick depending on difficulty; humans always move 5.
            int speed = (p == 1 && vsBot) ? (3 + difficulty) : PAD_SPEED;
            int d = dir[p] == 1 ? -speed : dir[p] == 2 ? speed : 0;
            padY[p] = clamp(padY[p] + d, 0, H - paddleH(p));
            if (big[p] > 0) big[p]--;
            if (small[p] > 0) small[p]--;
            // Clamps again because a timer expiring in the lines above can make the paddle taller.
            padY[p] = clamp(padY[p], 0, H - paddleH(p));
        }
        if (slow > 0) slow--;
        if (fxType >= 0 && ++fxAge > 40) fxType = -1;
        if (variant == 3) orbLogic();
        for (int i = 0; i < nBalls; i++) {
            if (wait[i] > 0) {
                wait[i]--;
                continue;
            }
            // The slow effect halves only the applied step, leaving the stored velocity intact for
            // when it ends.
            int sx = slow > 0 ? vx[i] / 2 : vx[i];
            int sy = slow > 0 ? vy[i] / 2 : vy[i];
            bx[i] += sx;
            by[i] += sy;
            // Reflects the overshoot across the top limit so no distance is lost, then forces the
            // velocity downward.
            if (by[i] - R * S < 0) {
                by[i] = (R * S) * 2 - by[i];
                vy[i] = Math.abs(vy[i]);
            }
            if (by[i] + R * S > H * S) {
                by[i] = (H * S - R * S) * 2 - by[i];
                vy[i] = -Math.abs(vy[i]);
            }
            obstacleBounce(i);
            paddleBounce(i);
            // A ball fully past the left edge scores for player 1 and is re-served toward player
            // 0, who conceded.
            if (bx[i] + R * S < 0) {
                score[1]++;
                scored = true;
                serve(i, 0 , nBalls == 1 ? 120 : (i == 0 ? 80 : 160));
            } else if (bx[i] - R * S > W * S) {
                score[0]++;
                scored = true;
                serve(i, 1, nBalls == 1 ? 120 : (i == 0 ? 80 : 160));
            }
        }
        // Checked after all balls have moved, so in variant 1 both can score in one tick; player 0
        // is tested first.
        if (score[0] >= WIN) winner = 0;
        else if (score[1] >= WIN) winner = 1;
        return scored || winner >= 0;
    }

    /**
     * Computes the overlap along each axis and resolves along the shallower one. The ball is
     * pushed to the nearer face and the velocity sign is set away from the block.
     */
    private void obstacleBounce(int i) {
        for (int[] o : obstacles(variant)) {
            int rx = o[0] * S, ry = o[1] * S, rw = o[2] * S, rh = o[3] * S, r = R * S;
            int ox = Math.min(bx[i] + r - rx, (rx + rw) - (bx[i] - r));
            int oy = Math.min(by[i] + r - ry, (ry + rh) - (by[i] - r));
            if (ox <= 0 || oy <= 0) continue;
            if (ox < oy) {
                if (bx[i] < rx + rw / 2) {
                    bx[i] = rx - r;
                    vx[i] = -Math.abs(vx[i]);
                } else {
                    bx[i] = rx + rw + r;
                    vx[i] = Math.abs(vx[i]);
                }
            } else {
                if (by[i] < ry + rh / 2) {
                    by[i] = ry - r;
                    vy[i] = -Math.abs(vy[i]);
                } else {
                    by[i] = ry + rh + r;
                    vy[i] = Math.abs(vy[i]);
                }
            }
        }
    }

    private void paddleBounce(int i) {
        int r = R * S;
        int ph0 = paddleH(0);
        // Only a ball moving toward the paddle can hit it, which stops a repeat hit while the ball
        // leaves; each hit adds 10 to the speed, up to MAX_SPEED.
        if (vx[i] < 0 && bx[i] - r <= (PX0 + PW) * S && bx[i] + r >= PX0 * S
                && by[i] + r >= padY[0] * S && by[i] - r <= (padY[0] + ph0) * S) {
            bx[i] = (PX0 + PW) * S + r;
            vx[i] = Math.min(MAX_SPEED, Math.abs(vx[i]) + 10);
            vy[i] = bounceVy(by[i], padY[0], ph0);
            lastHit[i] = 0;
        }
        int ph1 = paddleH(1);
        if (vx[i] > 0 && bx[i] + r >= PX1 * S && bx[i] - r <= (PX1 + PW) * S
                && by[i] + r >= padY[1] * S && by[i] - r <= (padY[1] + ph1) * S) {
            bx[i] = PX1 * S - r;
            vx[i] = -Math.min(MAX_SPEED, Math.abs(vx[i]) + 10);
            vy[i] = bounceVy(by[i], padY[1], ph1);
            lastHit[i] = 1;
        }
    }

    /**
     * Spawns an orb at pixel x 130 to 269, y 40 to 199 when the countdown ends. A ball centre
     * within 10 px on both axes collects it for lastHit's player, or a random player if there is
     * none. BIG enlarges that player's paddle, SHRINK shrinks the opponent's, and SLOW halves
     * every ball's speed for 100 ticks.
     */
    private void orbLogic() {
        if (orbX < 0) {
            if (--orbCd <= 0) {
                orbX = 130 + rnd.nextInt(140);
                orbY = 40 + rnd.nextInt(160);
            }
            return;
        }
        for (int i = 0; i < nBalls; i++) {
            int dx = Math.abs(bx[i] / S - orbX), dy = Math.abs(by[i] / S - orbY);
            if (dx <= 10 && dy <= 10) {
                int who = lastHit[i] >= 0 ? lastHit[i] : rnd.nextInt(2);
                int type = rnd.nextInt(3);
                fxType = type;
                fxWho = who;
                fxAge = 0;
                if (type == FX_BIG) big[who] = EFFECT_TICKS;
                else if (type == FX_SHRINK) small[1 - who] = EFFECT_TICKS;
                else slow = 100;
                orbX = -1;
                orbY = -1;
                orbCd = 160 + rnd.nextInt(80);
                return;
            }
        }
    }

    /**
     * Re-aims every 10, 5 or 2 ticks by difficulty at the approaching ball with the largest x,
     * adding up to 28, 14 or 6 px of random error. With no approaching ball it aims at mid-height.
     * A 4 px dead zone keeps the paddle from jittering.
     */
    private void botThink() {
        int[] react = {10, 5, 2};
        int[] err = {28, 14, 6};
        if (--botCd <= 0) {
            botCd = react[difficulty];
            int best = -1;
            for (int i = 0; i < nBalls; i++)
                if (vx[i] > 0 && (best < 0 || bx[i] > bx[best])) best = i;
            botTarget = best < 0 ? H / 2 : by[best] / S + rnd.nextInt(2 * err[difficulty] + 1) - err[difficulty];
        }
        int centre = padY[1] + paddleH(1) / 2;
        dir[1] = centre < botTarget - 4 ? 2 : centre > botTarget + 4 ? 1 : 0;
    }
}
