/*
 * Draws a Pong session from the synced session tag. Array `p` holds paddle positions and heights,
 * scores, the power-up, effect state and paddle directions at fixed indices; array `b` holds balls
 * in groups of five. `tick` turns held keys, or the mouse relative to your paddle, into direction
 * 0, 1 or 2, and `sendDir` sends it only when it changes. `renderBackground` recomputes the scale
 * and field origin each frame, and `tick` reuses them to convert the mouse position into field
 * units. The field is drawn under a translate-and-scale pose, so `drawField` works in 400x240
 * units and extrapolates motion since the last update.
 */
package org.jalmeza.game.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.GameActionPayload;
import org.jalmeza.game.pong.PongGame;

/**
 * Pong: a fixed 400x240 field drawn from the synced state arrays -- paddles,
 * obstacles, power-up and balls. W/S or Up/Down drive your paddle, or move the
 * mouse to steer it toward the pointer; only changes of direction are sent to
 * the server, and field coordinates come from scaling panel coordinates by the
 * field scale.
 */
public class PongScreen extends SessionScreen {

    /**
     * `mouseActive` is set by any mouse movement and cleared by pressing a direction key, so the
     * most recent input method steers.
     */
    private boolean up, down, mouseActive;
    private double mouseY;
    /**
     * Starts at 0, so nothing is sent until some input asks for movement.
     */
    private int lastSent = 0;
    /**
     * Written by `renderBackground` and read by `tick`; before the first drawn frame these are 1
     * and the panel-independent zero origin.
     */
    private float scale = 1;
    private int fieldX, fieldY;

    public PongScreen() {
        super(Component.translatable("game.type.pong"), 440, 270);
    }

    @Override
    protected void computeSize() {
        this.panelW = fitW(440);
        this.panelH = fitH(270);
    }

    @Override
    protected void buildContent() {
        sessionWidgets(this.left, this.top + HEADER_H, this.panelW, this.panelH - HEADER_H - 30,
                this.left + this.panelW - 12 - 108, this.top + this.panelH - 24);
    }

    private void sendDir(int d) {
        if (d == lastSent) return;
        lastSent = d;
        // Only the direction argument varies; the other fields are fixed.
        PacketDistributor.sendToServer(new GameActionPayload(GameActionPayload.MOVE, "", "", d, 0, 0));
    }

    /**
     * Clamps a missing or negative "me" to 0 so it can index the two-entry paddle slots.
     */
    private int me(CompoundTag s) { return Math.max(0, s.getInt("me")); }

    @Override
    public void tick() {
        super.tick();
        CompoundTag s = session();
        // With no live session, an ended session or an open overlay, a stop is sent once
        // (`sendDir` drops repeats) so the paddle does not keep moving.
        if (s == null || s.getBoolean("ended") || overlayOpen()) { sendDir(0); return; }
        int d = 0;
        // Holding both keys gives 0 and also skips the mouse branch, because `up` is true.
        if (up != down) d = up ? 1 : 2; // keyboard wins while one direction key is held
        else if (!up && mouseActive) { // mouse: steer toward the pointer (+-5 dead zone)
            int[] p = s.getIntArray("p");
            if (p.length >= 4) {
                int m = me(s);
                // Undoes the field origin and scale; for example, with scale 1, `fieldY` 80 and
                // mouse y 200, the target is field y 120.
                double target = (mouseY - fieldY) / scale;
                // A paddle at 100 with height 40 has its centre at 120; a target within 5 of that
                // sends stop, which prevents jitter.
                double centre = p[m] + p[2 + m] / 2.0;
                d = target < centre - 5 ? 1 : target > centre + 5 ? 2 : 0;
            }
        }
        sendDir(d);
    }

    @Override
    public void mouseMoved(double mx, double my) { mouseY = my; mouseActive = true; super.mouseMoved(mx, my); }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        switch (key) {
            // Direction keys are consumed here instead of reaching the base screen.
            case InputConstants.KEY_W, InputConstants.KEY_UP -> { up = true; mouseActive = false; return true; }
            case InputConstants.KEY_S, InputConstants.KEY_DOWN -> { down = true; mouseActive = false; return true; }
            default -> { return super.keyPressed(key, scan, mods); }
        }
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        switch (key) {
            case InputConstants.KEY_W, InputConstants.KEY_UP -> up = false;
            case InputConstants.KEY_S, InputConstants.KEY_DOWN -> down = false;
            default -> { }
        }
        // Releases are always passed on, including the direction keys.
        return super.keyReleased(key, scan, mods);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        CompoundTag s = session();
        if (s == null) return;
        int[] p = s.getIntArray("p"), b = s.getIntArray("b");
        // Indices up to 16 are read below, so a shorter state array draws nothing.
        if (p.length < 17) return;

        // Fits the 400x240 field into the panel less 24 wide and 102 high, with a floor of 0.5. On
        // a 440x270 panel: min(1.04, 0.7) = 0.7, giving a 280x168 field.
        scale = Math.max(0.5f, Math.min((this.panelW - 24) / 400f, (this.panelH - HEADER_H - 78) / 240f));
        int fw = (int) (400 * scale), fh = (int) (240 * scale);
        fieldX = this.left + (this.panelW - fw) / 2;
        fieldY = this.top + HEADER_H + 40;

        drawScoreboard(g, s, p);
        UiTheme.frame(g, fieldX, fieldY, fw, fh, 0xFF050A14, 0xFF2C5A8C);
        // Clip the field to its frame so ball trails never draw over the HUD.
        g.enableScissor(fieldX, fieldY, fieldX + fw, fieldY + fh);
        g.pose().pushPose();
        g.pose().translate(fieldX, fieldY, 0);
        g.pose().scale(scale, scale, 1);
        drawField(g, s, p, b);
        g.pose().popPose();
        g.disableScissor();
        // Effects and timers use screen coordinates below the field, outside the clip and
        // transform.
        drawEffects(g, p);
        drawTimers(g, s, this.left + 12, this.top + this.panelH - 22);
        drawSessionOverlay(g);
    }

    private void drawScoreboard(GuiGraphics g, CompoundTag s, int[] p) {
        int cx = this.left + this.panelW / 2, y = this.top + HEADER_H + 6, m = me(s);
        String n0 = s.getString("sn0"), n1 = s.getString("sn1");
        g.drawString(font, font.plainSubstrByWidth(n0, 130), this.left + 14, y + 6, m == 0 ? 0xFFF2B01E : 0xFFE8EEF7, false);
        String r = font.plainSubstrByWidth(n1, 130);
        g.drawString(font, r, this.left + this.panelW - 14 - font.width(r), y + 6, m == 1 ? 0xFFF2B01E : 0xFFE8EEF7, false);
        UiTheme.scaledCentered(g, font, Component.literal(p[4] + "  -  " + p[5]), cx, y, 2F, 0xFFE8EEF7);
        Component sub = Component.translatable("game.pong.first_to", PongGame.WIN);
        UiTheme.scaledCentered(g, font, sub, cx, y + 20, 0.8F, 0xFF8EA0B8);
    }

    private void drawField(GuiGraphics g, CompoundTag s, int[] p, int[] b) {
        // Lerp positions across the tick they moved so paddle/ball motion is smooth,
        // not stepping once per 50ms tick.
        long el = Math.min(80, ClientGameState.elapsedMillis());
        // Caps extrapolation at 80 ms (1.6 ticks), so positions stop drifting if updates stall.
        float ticks = el / 50f;
        for (int y = 0; y < PongGame.H; y += 14) g.fill(199, y, 201, y + 8, 0xFF1F3354); // centre line
        for (int[] o : PongGame.obstacles(s.getInt("variant")))
            g.fill(o[0], o[1], o[0] + o[2], o[1] + o[3], 0xFF8EA0B8);
        if (p[6] >= 0) { // power-up pickup with a subtle pulse
            int pulse = (int) (Math.sin(System.currentTimeMillis() / 150.0) * 2);
            int r = 8 + pulse;
            g.fill(p[6] - r, p[7] - r, p[6] + r, p[7] + r, 0xFF6A3FD0);
            g.fill(p[6] - r + 2, p[7] - r + 2, p[6] + r - 2, p[7] + r - 2, 0xFFB08CFF);
            g.fill(p[6] - 2, p[7] - 2, p[6] + 2, p[7] + 2, 0xFFFFFFFF);
        }
        int m = me(s);
        for (int i = 0; i < 2; i++) {
            int ph = p[2 + i];
            // Paddles move 5 units per tick: direction 1 moves up, 2 moves down, and the result is
            // clamped to stay inside the field.
            float y = p[i] + (p[15 + i] == 1 ? -1 : p[15 + i] == 2 ? 1 : 0) * PongGame.PAD_SPEED * ticks; // direction from server
            y = Math.max(0, Math.min(PongGame.H - ph, y));
            int x = i == 0 ? PongGame.PX0 : PongGame.PX1, col = i == m ? 0xFFF2B01E : 0xFF3FA0E8;
            g.fill(x, (int) y, x + 6, (int) y + ph, col);
            g.fill(x, (int) y, x + 2, (int) y + ph, UiTheme.brighten(col, 50));
        }
        for (int i = 0; i + 4 < b.length; i += 5) {
            // Interpolate linearly along the known velocity; a ball with a positive
            // wait counter is parked -- freeze it instead of gliding it away.
            boolean moving = b[i + 4] <= 0;
            // Ball positions and velocities are in sixteenths of a unit. For example, x 3200 with
            // vx 64 and f 0.5 gives (3200 + 32) / 16 = 202.
            float f = moving ? ticks * (p[10] > 0 ? 0.5f : 1.0f) : 0; // half speed while slow is active
            float x = (b[i] + b[i + 2] * f) / 16F, y = (b[i + 1] + b[i + 3] * f) / 16F;
            if (moving) {
                for (int k = 3; k >= 1; k--) { // fading comet trail behind the ball
                    float tx = x - b[i + 2] * k / 16F * 0.5F, ty = y - b[i + 3] * k / 16F * 0.5F;
                    // Trail dots step back half a velocity each; alpha runs 68, 88, 108 from the
                    // farthest to the nearest dot.
                    int a = 48 + (4 - k) * 20;
                    g.fill((int) tx - 4, (int) ty - 4, (int) tx + 4, (int) ty + 4, (a << 24) | 0xF2B01E);
                }
            } else if ((b[i + 4] / 3 & 1) == 0) continue; // parked ball blinks instead of gliding
            g.fill((int) x - 4, (int) y - 4, (int) x + 4, (int) y + 4, 0xFFF2B01E);
            g.fill((int) x - 4, (int) y - 4, (int) x, (int) y, 0xFFFFE08A); // bright core
        }
        // Center countdown between rounds (balls are parked with the ticks remaining).
        int wait = 0;
        // The countdown follows the largest wait across all balls.
        for (int i = 0; i + 4 < b.length; i += 5) wait = Math.max(wait, b[i + 4]);
        if (wait > 0) {
            // Ceiling of wait / 10: a wait of 25 shows 3, and a wait of 10 shows 1.
            String n = String.valueOf((wait + 9) / 10);
            g.pose().pushPose();
            g.pose().scale(2F, 2F, 1F);
            // Under the 2x scale, (200 - width) / 2 centres the number in the 400-wide field, and
            // 56 lands at field y 112.
            g.drawString(font, n, (200 - font.width(n)) / 2, 56, 0xAAFFFFFF, false);
            g.pose().popPose();
        }
    }

    private void drawEffects(GuiGraphics g, int[] p) {
        int y = fieldY + (int) (240 * scale) + 4, x = this.left + 14;
        if (p[8] >= 0) {
            // Effect 0 is big and 1 is shrink; any other non-negative value is slow. `p[9]`
            // selects the "1" or "2" argument.
            String key = p[8] == PongGame.FX_BIG ? "game.pong.fx.big"
                    : p[8] == PongGame.FX_SHRINK ? "game.pong.fx.shrink" : "game.pong.fx.slow";
            g.drawString(font, Component.translatable(key, p[9] == 0 ? "1" : "2"), x, y, 0xFFF2B01E, false);
        }
        if (p[10] > 0)
            g.drawString(font, Component.translatable("game.pong.fx.slow_active"), x + 140, y, 0xFF3FA0E8, false);
    }
}
