package org.jalmeza.game.client.screen;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.GameActionPayload;

/**
 * Poker table. {@code ph} is 0 while betting, 1 during the draw phase and 2 at
 * showdown. The hero panel swaps between betting actions (Check/Call/Fold +
 * Raise/All-in) and the discard tool while the draw phase is open.
 */
public class PokerScreen extends SessionScreen {
    /** Felt-relative {@code [x,y]} per seat-distance, hero at the bottom edge. */
    private static final int[][][] SLOTS = {
            new int[0][], new int[0][],
            {{158, 112}, {158, 30}},
            {{158, 112}, {60, 50}, {256, 50}},
            {{158, 112}, {44, 76}, {158, 30}, {272, 76}},
            {{158, 112}, {44, 84}, {82, 34}, {234, 34}, {272, 84}},
            {{158, 112}, {44, 84}, {72, 34}, {158, 26}, {244, 34}, {272, 84}}
    };
    private static final String SUITS = "cdhs";

    private GameButton fold, call, allIn, raise, draw;
    private EditBox raiseBox;
    private int raiseAmount;
    private final boolean[] discard = new boolean[5];
    private String lastKey = "";
    private int fx, fy;

    public PokerScreen() {
        super(Component.translatable("game.type.poker"), 340, 244);
    }

    private static ResourceLocation card(int c) {
        return Game.id("textures/gui/poker/" + (c % 13) + SUITS.charAt(c / 13) + ".png");
    }

    private static final ResourceLocation BACK = Game.id("textures/gui/poker/back.png");

    /** Card textures are 76×108 and are stretched into the target rectangle. */
    private void blit(GuiGraphics g, ResourceLocation texture, int x, int y, int w, int h) {
        g.blit(texture, x, y, w, h, 0, 0, 38 * 2, 54 * 2, 38 * 2, 54 * 2);
    }

    @Override
    protected void buildContent() {
        fx = left + 12;
        fy = top + 40;
        int x = left + 144;
        fold = new GameButton(x, top + 176, 52, 16, Component.translatable("game.poker.fold"), GameButton.Style.DANGER,
                () -> send(0, 0));
        call = new GameButton(x + 56, top + 176, 76, 16, Component.translatable("game.poker.check"), GameButton.Style.NORMAL,
                () -> send(1, 0));
        allIn = new GameButton(x + 136, top + 176, 48, 16, Component.translatable("game.poker.allin"), GameButton.Style.GOLD, () -> {
            CompoundTag s = session();
            // All-in while an aggressive action is open is a raise-to-max; otherwise
            // it is simply a call that happens to cover us.
            if (s == null) {
                return;
            }
            if (s.getLong("maxTo") > s.getLong("cur")) {
                send(2, (int) Math.min(Integer.MAX_VALUE, s.getLong("maxTo")));
            } else {
                send(1, 0);
            }
        });
        draw = new GameButton(x, top + 176, 184, 16, Component.translatable("game.poker.draw"), GameButton.Style.PRIMARY, () -> {
            int mask = 0;
            for (int i = 0; i < 5; i++) {
                if (discard[i]) {
                    mask |= 1 << i;
                }
            }
            send(3, mask);
            Arrays.fill(discard, false);
        });
        raiseBox = addAmountField(x, top + 198, 50, Math.max(1, raiseAmount), 1,
                () -> {
                    CompoundTag s = session();
                    return s == null ? 1 : (int) Math.min(Integer.MAX_VALUE, s.getLong("maxTo"));
                },
                v -> raiseAmount = v);
        raise = new GameButton(x + 92, top + 198, 92, 16, Component.translatable("game.poker.raise"), GameButton.Style.PRIMARY, () -> {
            CompoundTag s = session();
            if (s == null) {
                return;
            }
            long to = Math.max(s.getLong("minTo"), Math.min(raiseAmount, s.getLong("maxTo")));
            send(2, (int) Math.min(Integer.MAX_VALUE, to));
        });
        addRenderableWidget(fold);
        addRenderableWidget(call);
        addRenderableWidget(allIn);
        addRenderableWidget(draw);
        addRenderableWidget(raise);
        sessionWidgets(fx, fy, 316, 130, x, top + 220);
    }

    private void send(int kind, int amount) {
        PacketDistributor.sendToServer(new GameActionPayload(4, "", "", kind, amount, 0));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        CompoundTag s = session();
        if (s == null) {
            return;
        }
        int me = s.getInt("me");
        int n = s.getInt("seats");
        int ph = s.getInt("ph");
        int toAct = s.getInt("toAct");
        boolean ended = s.getBoolean("ended");
        boolean myTurn = !ended && ph == 0 && toAct == me && s.getInt("wdLeft") == 0 && !overlayOpen();
        int myFlags = s.getInt("f" + me);
        boolean canDraw = !ended && ph == 1 && (myFlags & 1) == 0 && (myFlags & 8) == 0 && !overlayOpen();
        long myChips = s.getLong("c" + me);
        long toCall = s.getLong("toCall");
        long maxTo = s.getLong("maxTo");
        long cur = s.getLong("cur");

        updateButtons(s, myTurn, canDraw, myChips, toCall, maxTo, cur);

        int variant = s.getInt("variant");
        net.minecraft.network.chat.Component info = net.minecraft.network.chat.Component
                .translatable("game.variant.poker." + variant).copy()
                .append(net.minecraft.network.chat.Component.translatable("game.poker.info",
                        s.getInt("hand"), UiTheme.fmt(s.getLong("sb")), UiTheme.fmt(s.getLong("bb")),
                        UiTheme.fmt(s.getLong("pot"))));
        g.drawString(font, info, left + 12, top + 29, 0xFFE8EEF7, false);

        // Felt table.
        UiTheme.frame(g, fx, fy, 316, 130, 0xFF0F5A3A, 0xFF3A2A1A);
        g.fill(fx + 3, fy + 3, fx + 313, fy + 127, 0xFF136B45);

        drawCommunity(g, s);
        for (int i = 0; i < n; i++) {
            drawSeat(g, s, i, me, n, ph, toAct, ended);
        }
        if (ph == 2 && !ended) {
            drawAward(g, s);
        }
        drawHero(g, s, me, canDraw, mx, my);
        drawTimers(g, s, left + 12, top + 228);
        drawSessionOverlay(g);
    }

    private void updateButtons(CompoundTag s, boolean myTurn, boolean canDraw, long myChips, long toCall,
            long maxTo, long cur) {
        boolean overlay = overlayOpen();
        fold.visible = !canDraw;
        call.visible = !canDraw;
        allIn.visible = !canDraw;
        draw.visible = canDraw;
        fold.active = myTurn;
        call.active = myTurn;
        allIn.active = myTurn && myChips > 0;
        long minTo = s.getLong("minTo");
        boolean canRaise = myTurn && maxTo > cur;
        raise.active = canRaise;
        raiseBox.active = canRaise;
        raiseBox.setEditable(canRaise);
        draw.active = canDraw && !overlay;
        call.setMessage(toCall > 0
                ? Component.translatable(toCall >= myChips ? "game.poker.call_allin" : "game.poker.call",
                        UiTheme.fmt(Math.min(toCall, myChips)))
                : Component.translatable("game.poker.check"));
        long to = Math.max(minTo, Math.min(raiseAmount, maxTo));
        raise.setMessage(Component.translatable(cur == 0 ? "game.poker.bet_to" : "game.poker.raise_to", UiTheme.fmt(to)));

        String key = s.getInt("hand") + ":" + s.getInt("street") + ":" + s.getInt("toAct") + ":" + cur;
        if (!key.equals(lastKey)) {
            lastKey = key;
            raiseBox.setValue(String.valueOf(Math.min(maxTo, minTo)));
            Arrays.fill(discard, false);
        }
        int changes = 0;
        for (boolean b : discard) {
            if (b) {
                changes++;
            }
        }
        if (canDraw) {
            draw.setMessage(Component.translatable(changes == 0 ? "game.poker.stand" : "game.poker.change", changes));
        }
    }

    private void drawCommunity(GuiGraphics g, CompoundTag s) {
        int[] board = s.getIntArray("board");
        int w = 20;
        int h = 28;
        int gap = 3;
        int total = 5 * w + 4 * gap;
        int x0 = fx + 158 - total / 2;
        int y = fy + 50;
        if (s.getInt("variant") == 2) {
            return; // This variant has no community cards.
        }
        for (int i = 0; i < 5; i++) {
            int x = x0 + i * (w + gap);
            if (i < board.length) {
                blit(g, card(board[i]), x, y, w, h);
            } else {
                UiTheme.frame(g, x, y, w, h, 0x33000000, 0x44FFFFFF);
            }
        }
    }

    private void drawSeat(GuiGraphics g, CompoundTag s, int seat, int me, int n, int ph, int toAct, boolean ended) {
        int[] pos = SLOTS[n][((seat - me) + n) % n];
        int cx = fx + pos[0];
        int cy = fy + pos[1];
        int flags = s.getInt("f" + seat);
        boolean folded = (flags & 1) != 0;
        boolean out = (flags & 16) != 0;
        boolean turn = !ended && ph == 0 && toAct == seat;

        int bw = 64;
        int bh = 28;
        int bx = cx - bw / 2;
        int by = cy - bh / 2;
        UiTheme.frame(g, bx, by, bw, bh, folded || out ? 0xFF1A2230 : 0xFF10243F,
                turn ? 0xFFF2B01E : (seat == me ? 0xFF3FA0E8 : 0xFF2C5A8C));
        int textColor = folded || out ? 0xFF8EA0B8 : 0xFFE8EEF7;
        g.drawString(font, font.plainSubstrByWidth(s.getString("sn" + seat), bw - 6), bx + 3, by + 3, textColor, false);
        g.drawString(font, UiTheme.fmt(s.getLong("c" + seat)), bx + 3, by + 13, 0xFFF2B01E, false);

        String last = s.getString("a" + seat);
        if (out) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.poker.out"), cx, by + 21, 0.7f, 0xFFD13A3A);
        } else if (!last.isEmpty()) {
            Component label = last.startsWith("draw")
                    ? Component.translatable("game.poker.a.draw", last.substring(4))
                    : Component.translatable("game.poker.a." + last);
            UiTheme.scaledCentered(g, font, label, cx + 14, by + 16, 0.7f, 0xFF8EA0B8);
        }
        if (seat == s.getInt("dealer")) {
            // The chip badge hangs off the seat frame's top-right corner.
            UiTheme.frame(g, bx + bw - 9, by - 4, 10, 10, 0xFFE8EEF7, 0xFF8EA0B8);
            UiTheme.scaledCentered(g, font, Component.literal("D"), bx + bw - 4, by - 2, 0.7f, 0xFF000000);
        }

        if (seat != me && !folded && !out) {
            int[] hole = s.getIntArray("h" + seat);
            int k = s.getInt("k" + seat);
            int cw = 11;
            int ch = 15;
            int total = k * (cw - 3) + 3;
            for (int i = 0; i < k; i++) {
                ResourceLocation texture = i < hole.length ? card(hole[i]) : BACK;
                blit(g, texture, cx - total / 2 + i * (cw - 3), by - ch - 1, cw, ch);
            }
        }
        long bet = s.getLong("b" + seat);
        if (bet > 0) {
            int bxp = (int) (cx + (158 - pos[0]) * 0.42);
            int byp = (int) (cy + (62 - pos[1]) * 0.42);
            UiTheme.frame(g, bxp - 3, byp - 3, 7, 7, 0xFFF2B01E, 0xFF7A5A10);
            g.drawString(font, UiTheme.fmt(bet), bxp + 6, byp - 4, 0xFFF2B01E, false);
        }
    }

    private void drawAward(GuiGraphics g, CompoundTag s) {
        long[] aw = s.getLongArray("aw");
        if (aw.length < 3) {
            return;
        }
        UiTheme.frame(g, fx + 58, fy + 86, 200, 10 + Math.min(2, aw.length / 3) * 10, 0xCC000000, 0xFFF2B01E);
        for (int i = 0; i < Math.min(2, aw.length / 3); i++) {
            int seat = (int) aw[i * 3];
            int cat = (int) aw[i * 3 + 2];
            Component line = cat >= 0
                    ? Component.translatable("game.poker.wins_with", s.getString("sn" + seat),
                            UiTheme.fmt(aw[i * 3 + 1]), Component.translatable("game.poker.hand." + cat))
                    : Component.translatable("game.poker.wins", s.getString("sn" + seat), UiTheme.fmt(aw[i * 3 + 1]));
            UiTheme.scaledCentered(g, font, line, fx + 158, fy + 90 + i * 10, 0.85f, 0xFFF2B01E);
        }
    }

    /** Card footprint and overlap so {@code k} cards always fit the hero panel. */
    private int heroLayout(int k, int[] out) {
        int w = k <= 2 ? 34 : (k == 4 ? 29 : 24);
        int h = k <= 2 ? 48 : (k == 4 ? 41 : 34);
        int gap = k == 5 ? 1 : 3;
        out[0] = w;
        out[1] = h;
        out[2] = gap;
        return k * (w + gap) - gap;
    }

    private void drawHero(GuiGraphics g, CompoundTag s, int me, boolean canDraw, int mx, int my) {
        int[] hole = s.getIntArray("h" + me);
        boolean folded = (s.getInt("f" + me) & 1) != 0;
        int[] dims = new int[3];
        int total = heroLayout(Math.max(1, hole.length), dims);
        int x0 = left + 12 + (124 - total) / 2;
        int y0 = top + 176;
        for (int i = 0; i < hole.length; i++) {
            int x = x0 + i * (dims[0] + dims[2]);
            int y = y0 + (i < 5 && discard[i] ? -6 : 0);
            blit(g, card(hole[i]), x, y, dims[0], dims[1]);
            if (folded) {
                g.fill(x, y, x + dims[0], y + dims[1], 0x99000000);
            }
            if (canDraw && discard[i]) {
                UiTheme.frame(g, x, y, dims[0], 2, 0xFFD13A3A, 0xFFD13A3A);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        CompoundTag s = session();
        if (button == 0 && s != null && !overlayOpen() && s.getInt("ph") == 1) {
            int me = s.getInt("me");
            int f = s.getInt("f" + me);
            if ((f & 1) == 0 && (f & 8) == 0) {
                int[] hole = s.getIntArray("h" + me);
                int[] dims = new int[3];
                int total = heroLayout(Math.max(1, hole.length), dims);
                int x0 = left + 12 + (124 - total) / 2;
                int y0 = top + 170;
                for (int i = 0; i < hole.length; i++) {
                    int x = x0 + i * (dims[0] + dims[2]);
                    if (mx >= x && mx < x + dims[0] && my >= y0 && my < y0 + dims[1] + 12) {
                        discard[i] = !discard[i];
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }
}
