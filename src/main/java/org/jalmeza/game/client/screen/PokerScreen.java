/*
 * Renders a live poker session from the tag returned by session() and sends every player action to
 * the server as a MOVE payload. buildContent creates the buttons and the raise field once at fixed
 * spots, while renderBackground reads the tag each frame. It first calls updateButtons to set
 * visibility, enabled state and labels, then draws either the board and seats or the showdown
 * panel, and finally the viewer's own cards. The discard array is shared by the draw button,
 * updateButtons, drawHero and mouseClicked, and heroLayout gives the card geometry to both drawing
 * and hit testing.
 */
package org.jalmeza.game.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.GameActionPayload;
import org.jalmeza.game.poker.PokerGame;

/**
 * Poker table: the board and a seat layout sized to the player count sit on
 * the framed felt; every seat carries its name, stack, latest action, dealer
 * tag, face-down cards and betting chips, while your own hole cards are drawn
 * large below them. Timers and the session overlay come from
 * {@link SessionScreen}.
 */
public class PokerScreen extends SessionScreen {

    /**
     * Seat centres ({@code [x, y]} relative to the felt), indexed by player
     * count and then by clockwise offset from the viewer; offset 0 is the
     * viewer's own seat.
     */
    private static final int[][][] SLOTS = {
            {},                                                          // 0
            {},                                                          // 1
            {{158, 112}, {158, 30}},                                      // 2 heads-up
            {{158, 112}, {60, 50}, {256, 50}},                            // 3
            {{158, 112}, {44, 76}, {158, 30}, {272, 76}},                 // 4
            {{158, 112}, {44, 84}, {82, 34}, {234, 34}, {272, 84}},       // 5
            {{158, 112}, {44, 84}, {72, 34}, {158, 26}, {244, 34}, {272, 84}}}; // 6

    /**
     * The suit letter is chosen by idx / 13, so a card index must stay within 0..51; a larger
     * index makes charAt throw.
     */
    private static final String SUITS = "cdhs";

    /** Face texture of a card index: rank is {@code idx % 13}, suit is {@code idx / 13}. */
    private static ResourceLocation card(int idx) {
        // Traced: index 27 gives rank 27 % 13 = 1 and suit charAt(27 / 13 = 2) = 'h', so the path
        // ends in "1h.png".
        return Game.id("textures/gui/poker/" + (idx % 13) + "" + SUITS.charAt(idx / 13) + ".png");
    }

    private static final ResourceLocation BACK = Game.id("textures/gui/poker/back.png");
    /**
     * CARD_W and CARD_H serve blit as both the UV region and the texture size, so the whole image
     * is stretched into whatever size is asked for.
     */
    private static final int CARD_W = 76;
    private static final int CARD_H = 108;
    /**
     * The felt is 316 by 130; x 158 is its centre, and every SLOTS coordinate falls inside it.
     */
    private static final int FW = 316;
    private static final int FH = 130;

    /**
     * The felt origin is set in buildContent and used as the offset for SLOTS, the board and the
     * showdown panel.
     */
    private int fx, fy;

    private GameButton fold, call, allIn, raise, draw, next;
    private EditBox raiseBox;
    /**
     * Written by the field's responder, and it survives rebuilds because buildContent seeds the
     * field with max(1, raiseAmount).
     */
    private int raiseAmount;
    private final boolean[] discard = new boolean[5];
    /**
     * Starts empty, so the first rendered frame always counts as a key change and resets the
     * field.
     */
    private String lastKey = "";

    private void blit(GuiGraphics g, ResourceLocation texture, int x, int y, int w, int h) {
        g.blit(texture, x, y, w, h, 0f, 0f, CARD_W, CARD_H, CARD_W, CARD_H);
    }

    public PokerScreen() {
        super(Component.translatable("game.type.poker"), 340, 244);
    }

    @Override
    protected void buildContent() {
        // The action column at left + 144 sits 8 px right of the 124 px hero-card area that starts
        // at left + 12.
        fx = left + 12;
        fy = top + 40;
        int bx = left + 144;
        int by = top + 176;

        // Betting actions keep their fixed spots; the discard draw
        // takes the same strip on its street.
        fold = new GameButton(bx, by, 52, 16, Component.translatable("game.poker.fold"),
                GameButton.Style.DANGER, () -> send(PokerGame.FOLD, 0));
        // This check label is only the initial one; updateButtons rewrites it every frame with the
        // amount to call.
        call = new GameButton(bx + 56, by, 76, 16, Component.translatable("game.poker.check"),
                GameButton.Style.NORMAL, () -> send(PokerGame.CALL, 0));
        allIn = new GameButton(bx + 136, by, 48, 16, Component.translatable("game.poker.allin"),
                GameButton.Style.GOLD, () -> {
                    CompoundTag snap = session();
                    if (snap == null) return;
                    // A raise is possible only while maxTo exceeds cur. For example, with maxTo
                    // 5000 and cur 2000 this sends RAISE 5000. The amount is clamped to int
                    // because the payload carries an int.
                    if (snap.getLong("maxTo") > snap.getLong("cur"))
                        send(PokerGame.RAISE, (int) Math.min(Integer.MAX_VALUE, snap.getLong("maxTo")));
                    else
                        send(PokerGame.CALL, 0); // covering jam
                });
        draw = new GameButton(bx, by, 184, 16, Component.translatable("game.poker.draw"),
                GameButton.Style.PRIMARY, () -> {
                    int mask = 0;
                    // Bit i marks card i. Marking cards 0 and 3 gives 1 | 8 = 9.
                    for (int i = 0; i < 5; i++) if (discard[i]) mask |= 1 << i;
                    send(3, mask);
                    // Cleared after sending so the next drawing round starts with nothing
                    // selected.
                    java.util.Arrays.fill(discard, false);
                });

        raiseBox = addAmountField(bx, top + 198, 50,
                Math.max(1, raiseAmount), 1,
                () -> {
                    CompoundTag snap = session();
                    // The field's upper bound follows maxTo live, and falls back to 1 when there
                    // is no session.
                    return snap == null ? 1 : (int) Math.min(Integer.MAX_VALUE, snap.getLong("maxTo"));
                },
                v -> raiseAmount = v);
        raise = new GameButton(bx + 92, top + 198, 92, 16,
                Component.translatable("game.poker.raise"), GameButton.Style.PRIMARY, () -> {
                    CompoundTag snap = session();
                    if (snap == null) return;
                    // The typed amount is clamped into minTo..maxTo, with minTo winning if the cap
                    // is lower. With minTo 200 and maxTo 1500, typing 50 sends 200 and typing 3000
                    // sends 1500.
                    long to = Math.max(snap.getLong("minTo"),
                            Math.min(raiseAmount, snap.getLong("maxTo")));
                    send(PokerGame.RAISE, (int) Math.min(Integer.MAX_VALUE, to));
                });

        addRenderableWidget(fold);
        addRenderableWidget(call);
        addRenderableWidget(allIn);
        // fold/call/allIn, draw and next share one rectangle. updateButtons shows at most one
        // group: draw needs phase 1, next needs phase 2, and the betting group is hidden in both
        // of those cases.
        addRenderableWidget(draw);
        // the hand-over button shares the action strip
        next = new GameButton(bx, by, 184, 16, Component.translatable("game.poker.next", 0),
                GameButton.Style.PRIMARY, () -> send(4, 0));
        addRenderableWidget(next);
        addRenderableWidget(raise);
        sessionWidgets(fx, fy, FW, FH, bx, top + 220);
    }

    /**
     * The action code and the amount fill the two numeric slots; the string fields are always
     * empty.
     */
    private void send(int action, int amount) {
        PacketDistributor.sendToServer(
                new GameActionPayload(GameActionPayload.MOVE, "", "", action, amount, 0));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // The superclass background is drawn first so that the felt covers it; with no session
        // nothing else is drawn.
        super.renderBackground(g, mx, my, pt);
        CompoundTag s = session();
        if (s == null) return;

        int me = s.getInt("me");
        int n = s.getInt("seats");
        int ph = s.getInt("ph");
        int toAct = s.getInt("toAct");
        boolean ended = s.getBoolean("ended");
        // A betting turn needs phase 0, the viewer as the seat to act, wdLeft at zero and no
        // overlay open.
        boolean myTurn = !ended && ph == 0 && toAct == me && s.getInt("wdLeft") == 0 && !overlayOpen();
        // drawing is open on the drawing phase unless flag 1 or 8 is set on your seat
        int myFlags = s.getInt("f" + me);
        // Matches the card-click test in mouseClicked, which also needs phase 1 and both flag bits
        // clear.
        boolean canDraw = !ended && ph == 1 && (myFlags & 1) == 0
                && (myFlags & 8) == 0 && !overlayOpen();
        long myChips = s.getLong("c" + me);
        long toCall = s.getLong("toCall");
        long maxTo = s.getLong("maxTo");
        long cur = s.getLong("cur");

        // Runs before any drawing, so this frame's widgets reflect this frame's tag.
        updateButtons(s, myTurn, canDraw, myChips, toCall, maxTo, cur);

        // header: variant, hand number, blinds, pot
        int variant = s.getInt("variant");
        Component info = Component.translatable("game.variant.poker." + variant).copy()
                .append(Component.translatable("game.poker.info", s.getInt("hand"),
                        UiTheme.fmt(s.getLong("sb")), UiTheme.fmt(s.getLong("bb")),
                        UiTheme.fmt(s.getLong("pot"))));
        g.drawString(font, info, left + 12, top + 29, 0xFFE8EEF7, false);

        // the felt, framed
        UiTheme.frame(g, fx, fy, FW, FH, 0xFF0F5A3A, 0xFF3A2A1A);
        g.fill(fx + 3, fy + 3, fx + FW - 3, fy + FH - 3, 0xFF136B45);

        // Phase 2 swaps the board and seats for the result panel, but the viewer's own cards are
        // still drawn below.
        if (ph == 2) {
            drawShowdown(g, s, me);
        } else {
            drawCommunity(g, s);
            // SLOTS has layouts only for 2 to 6 seats; any other seat count indexes an empty row
            // and throws.
            for (int seat = 0; seat < n; seat++)
                drawSeat(g, s, seat, me, n, ph, toAct, ended);
        }
        drawHero(g, s, me, canDraw, mx, my);
        drawTimers(g, s, left + 12, top + 228);
        drawSessionOverlay(g);
    }

    private void updateButtons(CompoundTag s, boolean myTurn, boolean canDraw, long myChips,
                               long toCall, long maxTo, long cur) {
        boolean overlay = overlayOpen();
        int ph = s.getInt("ph");
        // Hand-over applies in the result phase while the session continues and no overlay is
        // open.
        boolean handOver = ph == 2 && !s.getBoolean("ended") && !overlay;
        // the betting actions are hidden while drawing and on the hand result
        fold.visible = call.visible = allIn.visible = !canDraw && ph != 2;
        draw.visible = canDraw;
        next.visible = handOver;
        // rd holds one ready bit per seat. For example, with me 2 and rd 5 (binary 101), bit 4 is
        // set, so the viewer is ready.
        boolean ready = (s.getInt("rd") & (1 << s.getInt("me"))) != 0;
        next.active = handOver && !ready;
        if (handOver) {
            // nextIn is scaled by 50 to milliseconds, reduced by elapsed time, floored at zero and
            // rounded up. For example, 100 gives 5000 ms; after 1200 ms elapsed that leaves 3800
            // ms, which shows as 4.
            int secs = (int) Math.ceil(Math.max(0,
                    s.getInt("nextIn") * 50L - ClientGameState.elapsedMillis()) / 1000.0);
            next.setMessage(Component.translatable(
                    ready ? "game.poker.next_wait"
                            : s.getBoolean("over") ? "game.poker.see_result" : "game.poker.next",
                    secs));
        }
        fold.active = myTurn;
        call.active = myTurn;
        allIn.active = myTurn && myChips > 0;
        long minTo = s.getLong("minTo");
        boolean canRaise = myTurn && maxTo > cur;
        raise.active = canRaise;
        raiseBox.active = canRaise;
        // setEditable is set as well as active, so typing also stops while raising is not allowed.
        raiseBox.setEditable(canRaise);
        draw.active = canDraw && !overlay;

        // When the call would take all chips, the label switches to call_allin and shows the chip
        // count. For example, toCall 800 with 500 chips shows all-in 500.
        call.setMessage(toCall > 0
                ? Component.translatable(toCall >= myChips ? "game.poker.call_allin"
                : "game.poker.call", UiTheme.fmt(Math.min(toCall, myChips)))
                : Component.translatable("game.poker.check"));
        // Uses the same clamp as the raise button, so the label shows exactly what a click sends.
        long to = Math.max(minTo, Math.min(raiseAmount, maxTo));
        raise.setMessage(Component.translatable(
                cur == 0 ? "game.poker.bet_to" : "game.poker.raise_to", UiTheme.fmt(to)));

        // The key changes when the hand, street, acting seat or current bet changes. Resetting
        // only then keeps the player's typing intact between frames.
        String key = s.getInt("hand") + ":" + s.getInt("street") + ":" + s.getInt("toAct") + ":" + cur;
        if (!key.equals(lastKey)) {
            lastKey = key;
            // The field is seeded with the minimum raise, or with maxTo when the cap is lower than
            // that.
            raiseBox.setValue(String.valueOf(Math.min(maxTo, minTo)));
            java.util.Arrays.fill(discard, false);
        }
        int changes = 0;
        for (boolean d : discard) if (d) changes++;
        if (canDraw)
            draw.setMessage(Component.translatable(
                    changes == 0 ? "game.poker.stand" : "game.poker.change", changes));
    }

    private void drawCommunity(GuiGraphics g, CompoundTag s) {
        int[] board = s.getIntArray("board");
        int count = 5;
        int slot = 20;
        int slotH = 28;
        int gap = 3;
        // Five 20 px slots with 3 px gaps make 112 px, so x0 = fx + 158 - 56 = fx + 102.
        int total = count * slot + (count - 1) * gap;
        int x0 = fx + 158 - total / 2;
        int y = fy + 50;
        // variant 2 draws no board
        if (s.getInt("variant") == PokerGame.DRAW) return;
        for (int i = 0; i < count; i++) {
            int x = x0 + i * (slot + gap);
            // Dealt cards show their face; slots not dealt yet are drawn as faint empty frames.
            if (i < board.length) {
                blit(g, card(board[i]), x, y, slot, slotH);
            } else {
                UiTheme.frame(g, x, y, slot, slotH, 0x33000000, 0x44FFFFFF);
            }
        }
    }

    private void drawSeat(GuiGraphics g, CompoundTag s, int seat, int me, int n,
                          int ph, int toAct, boolean ended) {
        // Rotates the seats so the viewer lands at offset 0. For example, with n 4, me 2 and seat
        // 1, (1 - 2 + 4) % 4 = 3 picks {272, 76}.
        int rel = (seat - me + n) % n;
        int cx = fx + SLOTS[n][rel][0];
        int cy = fy + SLOTS[n][rel][1];

        int flags = s.getInt("f" + seat);
        boolean folded = (flags & 1) != 0;
        boolean out = (flags & 0x10) != 0;
        boolean turn = !ended && ph == 0 && toAct == seat;

        // nameplate
        int pw = 64;
        int ph2 = 28;
        int px = cx - pw / 2;
        int py = cy - ph2 / 2;
        // A folded or out seat gets a dim fill. The border is gold for the seat to act, blue for
        // the viewer's seat, and plain otherwise.
        UiTheme.frame(g, px, py, pw, ph2,
                folded || out ? 0xFF1A2230 : 0xFF10243F,
                turn ? 0xFFF2B01E : (seat == me ? 0xFF3FA0E8 : 0xFF2C5A8C));
        int nameColor = folded || out ? 0xFF8EA0B8 : 0xFFE8EEF7;
        g.drawString(font, font.plainSubstrByWidth(s.getString("sn" + seat), pw - 6),
                px + 3, py + 3, nameColor, false);
        g.drawString(font, UiTheme.fmt(s.getLong("c" + seat)), px + 3, py + 13,
                0xFFF2B01E, false);

        // An action starting with "draw" passes the rest as an argument, so "draw3" becomes
        // game.poker.a.draw with "3".
        String last = s.getString("a" + seat);
        if (out)
            UiTheme.scaledCentered(g, font, Component.translatable("game.poker.out"),
                    cx, py + 21, 0.7f, 0xFFD13A3A);
        else if (!last.isEmpty())
            UiTheme.scaledCentered(g, font,
                    last.startsWith("draw")
                            ? Component.translatable("game.poker.a.draw", last.substring(4))
                            : Component.translatable("game.poker.a." + last),
                    cx + 14, py + 16, 0.7f, 0xFF8EA0B8);

        // dealer tag on the plate's corner
        if (seat == s.getInt("dealer")) {
            UiTheme.frame(g, px + pw - 9, py - 4, 10, 10, 0xFFE8EEF7, 0xFF8EA0B8);
            UiTheme.scaledCentered(g, font, Component.literal("D"),
                    px + pw - 4, py - 2, 0.7f, 0xFF000000);
        }

        // the other seats' cards while they're still in the hand
        if (seat != me && !folded && !out) {
            // k sets how many cards are drawn; positions past the known hole array show the back
            // texture.
            int[] hole = s.getIntArray("h" + seat);
            int k = s.getInt("k" + seat);
            // small cards overlapping 3 px; cards without a known face show their back
            int cw = 11;
            int ch = 15;
            // Each card steps cw - 3 = 8 px and the last adds 3 more, so two cards span 19 px,
            // centred above the plate.
            int total = k * (cw - 3) + 3;
            for (int i = 0; i < k; i++) {
                ResourceLocation tex = i < hole.length ? card(hole[i]) : BACK;
                blit(g, tex, cx - total / 2 + i * (cw - 3), py - ch - 1, cw, ch);
            }
        }

        // this street's bet, placed toward the table centre
        long bet = s.getLong("b" + seat);
        if (bet > 0) {
            // The chip is pushed 42% of the way toward felt point (158, 62). From slot (44, 76)
            // that is (158 - 44) * 0.42, about 47 px right.
            int bxp = (int) (cx + (158 - SLOTS[n][rel][0]) * 0.42);
            int byp = (int) (cy + (62 - SLOTS[n][rel][1]) * 0.42);
            UiTheme.frame(g, bxp - 3, byp - 3, 7, 7, 0xFFF2B01E, 0xFF7A5A10);
            g.drawString(font, UiTheme.fmt(bet), bxp + 6, byp - 4, 0xFFF2B01E, false);
        }
    }

    private static boolean contains(int[] cards, int card) {
        for (int c : cards) if (c == card) return true;
        return false;
    }

    private void drawShowdown(GuiGraphics g, CompoundTag s, int me) {
        int n = s.getInt("seats");
        long[] aw = s.getLongArray("aw");
        // a floating panel over the felt, so the hand result reads at a glance
        UiTheme.frame(g, fx + 4, fy + 4, FW - 8, FH - 8, 0xF00B2A1C, 0xFFF2B01E);
        g.drawString(font, Component.translatable(
                s.getBoolean("over") ? "game.poker.over" : "game.poker.result", s.getInt("hand")),
                fx + 10, fy + 9, 0xFFF2B01E, false);
        // Award data is a flat list of triples: seat, amount won and a third field.
        if (aw.length >= 3 && aw[2] < 0) { // a negative third field marks a win with everyone else folded
            Component c = Component.translatable("game.poker.all_folded",
                    s.getString("sn" + (int) aw[0]), UiTheme.fmt(aw[1]));
            UiTheme.scaledCentered(g, font, c, fx + 158, fy + 56, 1.2f, 0xFFF2B01E);
            return;
        }
        int[] board = s.getIntArray("board");
        // Only the first award seat's best hand is used for highlighting; with fewer than three
        // entries nothing is highlighted.
        int[] win = aw.length >= 3 ? s.getIntArray("bh" + (int) aw[0]) : new int[0];
        // board cards in the first winner's best hand are underlined, the rest dimmed
        for (int i = 0; i < board.length; i++) {
            int bx = fx + 196 + i * 20;
            int by = fy + 6;
            blit(g, card(board[i]), bx, by, 15, 21);
            if (contains(win, board[i])) g.fill(bx, by + 21, bx + 15, by + 23, 0xFFF2B01E);
            else g.fill(bx, by, bx + 15, by + 21, 0x99000000);
        }

        // award records first, then the other seats with flag 4 set
        List<Integer> order = new ArrayList<>();
        // The bound i + 2 < aw.length skips any incomplete trailing triple.
        for (int i = 0; i + 2 < aw.length; i += 3) order.add((int) aw[i]);
        // Seats with flag 4 are appended after the award seats without duplicates, so winners
        // always come first.
        for (int seat = 0; seat < n; seat++)
            if ((s.getInt("f" + seat) & 4) != 0 && !order.contains(seat))
                order.add(seat);
        // With six seats, rows shrink to 15 px. At most six rows fit: the last starts at fy + 32 +
        // 5 * 15 = fy + 107, inside the panel.
        int rowH = n > 5 ? 15 : 17;
        int y0 = fy + 32;
        for (int k = 0; k < order.size() && k < 6; k++) {
            int seat = order.get(k);
            int y = y0 + k * rowH;
            long won = 0;
            // If a seat appears in several triples, the last amount found is shown.
            for (int i = 0; i + 2 < aw.length; i += 3) if (aw[i] == seat) won = aw[i + 1];
            if (won > 0) g.fill(fx + 7, y - 1, fx + FW - 7, y + rowH - 2, 0x55F2B01E);
            g.drawString(font, font.plainSubstrByWidth(s.getString("sn" + seat), 66),
                    fx + 10, y + 3, seat == me ? 0xFF3FA0E8 : 0xFFE8EEF7, false);
            int[] best = s.getIntArray("bh" + seat);
            for (int c = 0; c < best.length; c++)
                blit(g, card(best[c]), fx + 80 + c * 13, y, 11, 15);
            int cat = s.getInt("hc" + seat);
            // A negative category leaves out the hand name.
            if (cat >= 0)
                g.drawString(font, Component.translatable("game.poker.hand." + cat),
                        fx + 152, y + 3, won > 0 ? 0xFFF2B01E : 0xFF8EA0B8, false);
            if (won > 0) {
                String a = "+" + UiTheme.fmt(won);
                g.drawString(font, a, fx + FW - 14 - font.width(a), y + 3, 0xFF1FA463, false);
            }
        }
    }

    /** Card size and spacing for your own hand of {@code k} cards; returns the total width. */
    private int heroLayout(int k, int[] out) {
        // out holds card width, card height and gap. Five cards give 5 * 25 - 1 = 124 px, exactly
        // the hero area; two give 2 * 37 - 3 = 71; three use the small size.
        if (k <= 2) { out[0] = 34; out[1] = 48; }
        else if (k == 4) { out[0] = 29; out[1] = 41; }
        else { out[0] = 24; out[1] = 34; }
        out[2] = k == 5 ? 1 : 3;
        return k * (out[0] + out[2]) - out[2];
    }

    private void drawHero(GuiGraphics g, CompoundTag s, int me, boolean canDraw, int mx, int my) {
        int[] hole = s.getIntArray("h" + me);
        boolean folded = (s.getInt("f" + me) & 1) != 0;
        // k is at least 1 so the layout still works for an empty hand, where the loop below draws
        // nothing.
        int k = Math.max(1, hole.length);
        int[] l = new int[3];
        int total = heroLayout(k, l);
        int x0 = left + 12 + (124 - total) / 2;
        int y0 = top + 176;
        for (int i = 0; i < hole.length; i++) {
            int x = x0 + i * (l[0] + l[2]);
            // Selected cards are lifted 6 px. The i < 5 test keeps the lookup inside the five-slot
            // discard array.
            int y = y0 + (i < 5 && discard[i] ? -6 : 0);
            blit(g, card(hole[i]), x, y, l[0], l[1]);
            if (folded) g.fill(x, y, x + l[0], y + l[1], 0x99000000);
            if (canDraw && discard[i]) // selected for discard
                UiTheme.frame(g, x, y, l[0], 2, 0xFFD13A3A, 0xFFD13A3A);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // When rulesBlocks reports the point, the click goes straight to the superclass and no
        // card is toggled.
        if (rulesBlocks(mx, my)) return super.mouseClicked(mx, my, button);
        CompoundTag s = session();
        // on the drawing phase a click on one of your cards toggles its discard
        if (button == 0 && s != null && !overlayOpen() && s.getInt("ph") == 1) {
            int me = s.getInt("me");
            int f = s.getInt("f" + me);
            if ((f & 1) == 0 && (f & 8) == 0) {
                int[] hole = s.getIntArray("h" + me);
                int[] l = new int[3];
                int total = heroLayout(Math.max(1, hole.length), l);
                int x0 = left + 12 + (124 - total) / 2;
                // The hit box starts 6 px above the resting row and is 12 px taller than a card,
                // covering both the lifted and the resting position.
                int y0 = top + 170; // includes the selection lift
                for (int i = 0; i < hole.length; i++) {
                    int x = x0 + i * (l[0] + l[2]);
                    // The first card under the pointer is toggled and the click is consumed.
                    if (mx >= x && mx < x + l[0] && my >= y0 && my < y0 + l[1] + 12) {
                        discard[i] = !discard[i];
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }
}
