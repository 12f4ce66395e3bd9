/*
 * Base for screens that watch the client's session tag: subclasses call sessionWidgets while
 * building widgets, then drawSessionOverlay and drawTimers each frame. The confirmWithdraw and
 * builtEnded flags record what the widgets were built for, and tick rebuilds them when the
 * session's ended flag changes, or returns to the main screen once the session is cleared. The
 * overlay covers the rectangle passed to sessionWidgets and shows either a withdraw confirmation
 * or the final result.
 */
package org.jalmeza.game.client.ui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.screen.GameMainScreen;
import org.jalmeza.game.network.GameActionPayload;

/**
 * Shared plumbing for screens that watch a live session ({@link ClientGameState#session}):
 * the withdraw/result overlay and the timers.
 */
public abstract class SessionScreen extends GameScreen {
    /**
     * Set by the Withdraw button and cleared by either confirmation choice; while true the overlay
     * shows the confirmation with its two buttons.
     */
    protected boolean confirmWithdraw;
    /**
     * The ended flag as it was when widgets were last built; tick compares it with the live tag to
     * know when a rebuild is due.
     */
    protected boolean builtEnded;
    /**
     * Kept so drawSessionOverlay can enable or disable it each frame; while it is null the overlay
     * draws nothing.
     */
    protected GameButton abandon;
    private int ax, ay, aw, ah;                // overlay rect

    protected SessionScreen(Component title, int w, int h) {
        super(title, null, w, h);
    }

    @Override protected boolean hasRules() { return true; }

    protected CompoundTag session() {
        return ClientGameState.session;
    }

    protected boolean overlayOpen() {
        CompoundTag s = session();
        // A missing session counts as no overlay unless a withdrawal is being confirmed.
        return confirmWithdraw || (s != null && s.getBoolean("ended"));
    }

    /** Re-register the withdraw/return buttons; call from buildContent after the board buttons. */
    protected final void sessionWidgets(int ax, int ay, int aw, int ah, int bx, int by) {
        this.ax = ax;
        this.ay = ay;
        this.aw = aw;
        this.ah = ah;
        CompoundTag s = session();
        // Captured before the buttons are added so the overlay buttons below match it and tick can
        // detect a later change.
        builtEnded = s != null && s.getBoolean("ended");

        abandon = new GameButton(bx, by, 58, 16, Component.translatable("game.button.withdraw"),
                GameButton.Style.DANGER, () -> {
                    confirmWithdraw = true;
                    // The rebuild is what brings in Continue and Confirm, since they are only
                    // added when confirmWithdraw is set at build time.
                    rebuildWidgets();
                });
        addRenderableWidget(abandon);
        addRenderableWidget(new GameButton(bx + 62, by, 46, 16,
                Component.translatable("game.button.menu"), GameButton.Style.GHOST,
                () -> minecraft.setScreen(new GameMainScreen())));

        // oy is 72 pixels into a 96-tall panel centred in the rect, matching drawSessionOverlay;
        // for ah 200 the panel top is ay + 52 and the buttons sit at ay + 124.
        int cx = ax + aw / 2, oy = ay + (ah - 96) / 2 + 72;
        // Ended takes precedence, so if the result arrives during a confirmation only Return is
        // offered.
        if (builtEnded) {
            addRenderableWidget(new GameButton(cx - 55, oy, 110, 16,
                    Component.translatable("game.button.return"), GameButton.Style.PRIMARY, () -> {
                        // Within this screen the session is cleared only here, when the player
                        // acknowledges the result.
                        ClientGameState.session = null;
                        minecraft.setScreen(new GameMainScreen());
                    }));
        } else if (confirmWithdraw) {
            addRenderableWidget(new GameButton(cx - 82, oy, 78, 16,
                    Component.translatable("game.button.continue"), GameButton.Style.NORMAL, () -> {
                        confirmWithdraw = false;
                        rebuildWidgets();
                    }));
            addRenderableWidget(new GameButton(cx + 4, oy, 78, 16,
                    Component.translatable("game.button.confirm_withdraw"), GameButton.Style.DANGER, () -> {
                        // The screen does not wait for a reply; whatever follows arrives through
                        // the session tag that tick and drawSessionOverlay read.
                        PacketDistributor.sendToServer(GameActionPayload.of(GameActionPayload.WITHDRAW));
                        confirmWithdraw = false;
                        rebuildWidgets();
                    }));
        }
    }

    @Override
    public void tick() {
        super.tick();
        CompoundTag s = session();
        // With no session there is nothing to watch, so the screen falls back to the main menu.
        if (s == null) {
            minecraft.setScreen(new GameMainScreen());
        } else if (s.getBoolean("ended") != builtEnded) {
            rebuildWidgets(); // result overlay appeared: swap Withdraw for Return
        }
    }

    protected final void drawSessionOverlay(GuiGraphics g) {
        CompoundTag s = session();
        if (s == null || abandon == null) return;

        boolean ended = s.getBoolean("ended");
        int me = s.getInt("me");
        // Withdraw is disabled after the game ends, while confirming, or once this player's own
        // flag is set; me 0 reads w0 and any other value reads w1.
        abandon.active = !ended && !confirmWithdraw
                && !s.getBoolean(me == 0 ? "w0" : "w1");

        // With no overlay open, only the button state is updated.
        if (!ended && !confirmWithdraw) return;
        g.fill(ax, ay, ax + aw, ay + ah, 0xAA000000);
        // The 190 by 96 panel is centred in the rect, and cx is its horizontal centre used by
        // every text line.
        int px = ax + (aw - 190) / 2, py = ay + (ah - 96) / 2, cx = px + 95;
        UiTheme.frame(g, px, py, 190, 96, UiTheme.PANEL, UiTheme.GLOW);

        if (ended) {
            int out = s.getInt("out"); // 1 win / 2 loss / otherwise draw, from my perspective
            String key = out == 1 ? "win" : out == 2 ? "loss" : "draw";
            int color = out == 1 ? UiTheme.GOLD : out == 2 ? UiTheme.RED : UiTheme.TEXT;
            UiTheme.scaledCentered(g, font, Component.translatable("game.result." + key),
                    cx, py + 8, 1.7f, color);
            String reason = s.getString("reason");
            // A resignation comes as one reason for both sides and is split into a win or loss
            // variant using out.
            if (reason.equals("resign")) reason = out == 1 ? "resign_win" : "resign_loss";
            UiTheme.scaledCentered(g, font, Component.translatable("game.reason." + reason),
                    cx, py + 30, 0.9f, UiTheme.DIM);
            long net = s.getLong("net");
            // Only positive amounts get a plus sign added; the colour below is green, red or dim
            // for positive, negative or zero.
            String txt = (net > 0 ? "+" : "") + UiTheme.fmt(net);
            UiTheme.scaledCentered(g, font, Component.translatable("game.result.net", txt),
                    cx, py + 46, 1.1f, net > 0 ? UiTheme.GREEN : net < 0 ? UiTheme.RED : UiTheme.DIM);
            long xp = s.getLong("xp");
            if (xp > 0) {
                UiTheme.scaledCentered(g, font, Component.translatable("game.result.xp", UiTheme.fmt(xp)),
                        cx, py + 59, 0.9f, UiTheme.GLOW);
            }
        } else {
            UiTheme.scaledCentered(g, font, Component.translatable("game.withdraw.title"),
                    cx, py + 6, 1.4f, UiTheme.RED);
            List<FormattedCharSequence> lines = font.split(
                    Component.translatable("game.withdraw.body"), 170);
            // At most four wrapped lines are drawn, 9 pixels apart, ending above the buttons at
            // panel offset 72.
            for (int i = 0; i < Math.min(4, lines.size()); i++) {
                g.drawString(font, lines.get(i), cx - font.width(lines.get(i)) / 2,
                        py + 26 + i * 9, UiTheme.TEXT, false);
            }
        }
    }

    /** "MM:SS" left from a tick count, less the elapsed milliseconds. */
    protected static String clock(long ticks, long elapsedMs) {
        // One tick is 50 ms, so 1200 ticks with 2,500 ms elapsed leaves 57,500 ms, truncated to 57
        // s and shown as 00:57; negatives clamp to zero.
        int sec = (int) Math.max(0, (ticks * 50L - elapsedMs) / 1000);
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }

    protected final void drawTimers(GuiGraphics g, CompoundTag s, int x, int y) {
        long el = ClientGameState.elapsedMillis();
        long idle = s.getInt("idleLeft");
        // Repeats clock's calculation so the label can turn red below one minute.
        int idleSec = (int) Math.max(0, (idle * 50L - el) / 1000);
        g.drawString(font, Component.translatable("game.session.idle", clock(idle, el)), x, y,
                idleSec < 60 ? UiTheme.RED : UiTheme.DIM, false);

        if (s.getInt("wdLeft") > 0 && !s.getBoolean("ended")) {
            int me = s.getInt("me");
            // Unlike clock this rounds up, so 30 ticks with 1,000 ms elapsed leaves 500 ms and
            // shows 1 second rather than 0.
            int secs = (int) Math.ceil(Math.max(0, s.getInt("wdLeft") * 50L - el) / 1000.0);
            boolean mine = s.getBoolean(me == 0 ? "w0" : "w1");
            Component msg = Component.translatable(mine ? "game.session.wd_self" : "game.session.wd_rival", secs);
            List<FormattedCharSequence> lines = font.split(msg, 140);
            g.pose().pushPose();
            // At 80% scale the positions are divided by 0.8 so text lands at x and y + 12 on
            // screen, while each line advances 9 scaled pixels.
            g.pose().scale(0.8f, 0.8f, 1f);
            for (int i = 0; i < Math.min(5, lines.size()); i++) {
                g.drawString(font, lines.get(i), (int) (x / 0.8f), (int) ((y + 12) / 0.8f) + i * 9,
                        mine ? UiTheme.DIM : UiTheme.GOLD, false);
            }
            g.pose().popPose();
        }
    }
}
