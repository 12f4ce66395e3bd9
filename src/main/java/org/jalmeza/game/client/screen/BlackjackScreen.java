/*
 * Shows a blackjack round whose state lives on the server. The buttons send numbered
 * SoloActionPayload kinds: 4 deals with a bet, and 5, 6 and 7 are hit, stand and double. Replies
 * arrive through ClientSoloData, and tick() notices them by the change in blackjackSeq. apply()
 * copies the state, assigns each card a tick at which it appears, and rebuilds the widgets so they
 * match the phase (0 none, 1 playing, 2 finished). Rendering hides each card until its tick, then
 * drops it into place. Totals and the result banner wait until every card has landed.
 */
package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.Game;
import org.jalmeza.game.client.ClientConfigData;
import org.jalmeza.game.client.ClientSoloData;
import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.SoloActionPayload;

/** Blackjack on a green-felt table: cards appear dealt in turn with a drop-in
 * slide, and the result banner shows once all cards have landed. Each card is
 * its own 76×108 texture under textures/gui/poker. */
public class BlackjackScreen extends GameScreen {
    private static final String SUITS = "cdhs";
    private static final ResourceLocation BACK = Game.id("textures/gui/poker/back.png");

    private static final int FELT = 0xFF0E3B2A, FELT_EDGE = 0xFF2C7A56;
    /**
     * APPEAR_TICKS is how long a card takes to settle; STAGGER is the tick gap between cards dealt
     * one after another.
     */
    private static final int APPEAR_TICKS = 4, STAGGER = 5;

    /**
     * Result codes as sent in the state's "result" field; anything else shows as a loss.
     */
    private static final int WIN = 1, LOSE = 2, PUSH = 3, BLACKJACK = 4, BUST = 5;

    private int seq;
    private int bet = 100;
    /**
     * Set when a request is sent and cleared on the next state update or after 60 ticks. While
     * set, further actions are blocked.
     */
    private boolean awaiting;
    private int awaitTicks;
    private int animTick;

    private int phase, result;
    private int[] pc = new int[0], dc = new int[0];
    private int pv, dv;
    private long payout, net;
    private boolean canDouble;
    /**
     * Per card, the animTick value at which it starts drawing, in the same order as pc and dc.
     */
    private int[] pAppear = new int[0], dAppear = new int[0];

    private int tableX, tableY, tableW, tableH, cw, ch;

    public BlackjackScreen(Screen parent) {
        super(Component.translatable("game.type.blackjack"), parent, 400, 252);
        // Starting from the current counter means only updates after this point are applied;
        // action 0 then asks the server for state.
        seq = ClientSoloData.blackjackSeq;
        PacketDistributor.sendToServer(SoloActionPayload.of("blackjack", SoloActionPayload.INFO));
    }

    @Override protected boolean hasRules() { return true; }
    @Override protected String rulesGame() { return "blackjack"; }

    @Override protected void computeSize() {
        // Later layout reads panelW and panelH.
        panelW = fitW(400); panelH = fitH(252);
    }

    @Override protected void buildContent() {
        tableX = left + 12;
        tableY = top + HEADER_H + 8;
        tableW = panelW - 24;
        tableH = panelH - HEADER_H - 8 - 58;
        // card height is fitted to the table, keeping the 76×108 aspect
        ch = Math.max(30, Math.min(58, (tableH - 56) / 2));
        cw = ch * 76 / 108;

        int cy = top + panelH - 50;
        int x = left + 14;
        // The widget set depends on phase, which is why apply() rebuilds widgets after each
        // update.
        if (phase == 1) {
            addRenderableWidget(new GameButton(x, cy, 86, 22, Component.translatable("game.blackjack.hit"),
                    GameButton.Style.PRIMARY, () -> act(SoloActionPayload.HIT)));
            addRenderableWidget(new GameButton(x + 92, cy, 86, 22, Component.translatable("game.blackjack.stand"),
                    GameButton.Style.NORMAL, () -> act(SoloActionPayload.STAND)));
            addRenderableWidget(new GameButton(x + 184, cy, 86, 22, Component.translatable("game.blackjack.double"),
                    GameButton.Style.GOLD, () -> act(SoloActionPayload.DOUBLE)));
        } else {
            addAmountField(x, cy + 3, 64, bet, 10,
                    () -> (int) Math.min(Integer.MAX_VALUE, ClientTokenData.balance),
                    v -> bet = v);
            addRenderableWidget(new GameButton(x + 110, cy, 120, 22,
                    Component.translatable(phase == 2 ? "game.blackjack.again" : "game.blackjack.deal"),
                    GameButton.Style.PRIMARY, this::deal));
        }
    }

    private void act(int kind) {
        if (awaiting) return;
        PacketDistributor.sendToServer(SoloActionPayload.of("blackjack", kind));
        awaiting = true; awaitTicks = 0;
    }

    private void deal() {
        if (awaiting) return;
        // The same checks that gate the button at render time are repeated here, so an invalid bet
        // is never sent.
        if (bet <= 0 || bet > ClientTokenData.balance
                || !ClientConfigData.inRange(bet)) return;
        var t = new net.minecraft.nbt.CompoundTag();
        t.putInt("bet", bet);
        PacketDistributor.sendToServer(new SoloActionPayload("blackjack", SoloActionPayload.DEAL, t));
        awaiting = true; awaitTicks = 0;
    }

    @Override public void tick() {
        super.tick();
        animTick++;
        // Even with no reply, the buttons unlock again after 60 ticks.
        if (awaiting && ++awaitTicks > 60) awaiting = false;
        if (ClientSoloData.blackjackSeq != seq) {
            seq = ClientSoloData.blackjackSeq;
            // Any new state ends the wait, whichever request it answers.
            awaiting = false;
            apply(ClientSoloData.blackjack);
        }
    }

    private void apply(net.minecraft.nbt.CompoundTag t) {
        // Tags of any other "t" type are ignored and leave the screen unchanged.
        if (!t.getString("t").equals("state")) return;
        int oldPhase = phase;
        int[] oldP = pc, oldD = dc;
        phase = t.getInt("phase");
        pc = t.getIntArray("pc"); dc = t.getIntArray("dc");
        pv = t.getInt("pv"); dv = t.getInt("dv");
        canDouble = t.getBoolean("canDouble"); result = t.getInt("result");
        payout = t.getLong("payout"); net = t.getLong("net");
        // During or after a round, the server's bet replaces the local one, clamped to
        // 1..Integer.MAX_VALUE. A missing or zero bet keeps the local value.
        if (phase == 1 || phase == 2) bet = (int) Math.min(Integer.MAX_VALUE,
                Math.max(1, t.getLong("bet") > 0 ? t.getLong("bet") : bet));

        // stagger the newly-dealt cards in turn (player, dealer, player, ...)
        boolean fresh = phase == 1 && (oldPhase != 1 || pc.length < oldP.length);
        // a new round after a finished one animates from scratch
        if (oldPhase == 2 && phase == 1) fresh = true;
        // Dealer cards use pc.length as offset so they interleave with the player's cards when the
        // hand is fresh.
        pAppear = appearTimes(pAppear, pc.length, fresh, 0);
        dAppear = appearTimes(dAppear, dc.length, fresh, pc.length);
        // Only for a dealer hand that already had cards: each new card starts STAGGER ticks after
        // the one before it.
        if (!fresh && oldD.length > 0 && dc.length > oldD.length) {
            // dealer drew — animate the incoming cards
            for (int i = oldD.length; i < dc.length; i++)
                dAppear[i] = animTick + (i - oldD.length + 1) * STAGGER;
        }
        // Buttons are rebuilt so that they match the new phase.
        rebuildWidgets();
    }

    private int[] appearTimes(int[] old, int n, boolean fresh, int offset) {
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            if (!fresh && i < old.length) { out[i] = old[i]; continue; }
            // On a fresh deal, player card i appears at i*5 ticks (0, 5, ...) and dealer card i at
            // (2i+1)*5/2 (2, 7, ...), alternating the two hands. Otherwise each new card appears
            // (i - old.length + 1) * STAGGER ticks from now.
            out[i] = animTick + (fresh ? (i * 2 + (offset > 0 ? 1 : 0)) * STAGGER / 2
                    : (i - old.length + 1) * STAGGER);
        }
        return out;
    }

    private static ResourceLocation cardTex(int c) {
        // Cards are 0..51, with rank index c % 13 and suit letter c / 13 from "cdhs"; for example
        // 14 gives "1d.png".
        return Game.id("textures/gui/poker/" + (c % 13) + SUITS.charAt(c / 13) + ".png");
    }

    /** Draw one card: it drops into place over the ticks after it appears. */
    private void drawCard(GuiGraphics g, int card, int x, int y, int appearAt) {
        if (animTick < appearAt) return; // not dealt yet
        int age = animTick - appearAt;
        // At age 0 the card is drawn 20 pixels above its slot and rises 5 pixels less each tick,
        // sitting flat from age 4 onward.
        int drop = Math.max(0, (APPEAR_TICKS - age) * 5); // starts above and settles down into place
        int yy = y - drop;
        g.fill(x + 2, yy + 2, x + cw + 2, yy + ch + 2, 0x66000000); // soft shadow
        // Negative card values draw the shared card back.
        ResourceLocation t = card < 0 ? BACK : cardTex(card);
        g.blit(t, x, yy, cw, ch, 0, 0, 76, 108, 76, 108);
    }

    private void drawHand(GuiGraphics g, int[] cards, int[] appear, int y) {
        if (cards.length == 0) return;
        // Overlap grows with hand size. With a table 376 wide, cw 40 and 3 cards, (376 - 40 - 40)
        // / 2 = 148 is capped to cw - 4 = 36, so the hand spans 112 pixels and is centred.
        int step = Math.min(cw - 4, Math.max(10, (tableW - 40 - cw) / Math.max(1, cards.length - 1)));
        int total = cw + (cards.length - 1) * step;
        int x0 = tableX + (tableW - total) / 2;
        for (int i = 0; i < cards.length; i++) drawCard(g, cards[i], x0 + i * step, y, appear[i]);
    }

    private boolean handShown(int[] appear) {
        // the animation has fully landed → safe to show the numeric value
        for (int a : appear) if (animTick < a + APPEAR_TICKS) return false;
        return true;
    }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        UiTheme.frame(g, tableX, tableY, tableW, tableH, FELT, FELT_EDGE);
    }

    @Override protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        int cx = tableX + tableW / 2;
        // faint table label
        UiTheme.scaledCentered(g, font, Component.translatable("game.blackjack.table"), cx,
                tableY + tableH / 2 - 3, 0.8f, 0xFF3F8F6A);

        // dealer hand (top)
        g.drawString(font, Component.translatable("game.blackjack.dealer"), tableX + 8, tableY + 5, 0xFFB9E6CF, false);
        int dealerY = tableY + 16;
        drawHand(g, dc, dAppear, dealerY);

        // The player's hand sits 16 pixels above the table's bottom edge, leaving room for the
        // "you" label.
        int playerY = tableY + tableH - ch - 16;
        g.drawString(font, Component.translatable("game.blackjack.you"), tableX + 8, tableY + tableH - 12, 0xFFB9E6CF, false);
        drawHand(g, pc, pAppear, playerY);

        boolean shown = handShown(pAppear) && handShown(dAppear);
        // Totals appear only once both hands have finished animating, so the numbers never run
        // ahead of the cards drawn.
        if (phase != 0 && shown) {
            Component dt = dc.length == 0 ? Component.empty()
                    : Component.literal("" + dv + (phase == 1 ? "+" : ""));
            // dealer total: red once it busts
            if (phase == 1) g.drawString(font, dt, tableX + 8, tableY + 16, 0xFFE8EEF7, false);
            else g.drawString(font, dt, tableX + 8, tableY + 16, dv > 21 ? 0xFFD13A3A : 0xFFE8EEF7, false);
            // The player's total turns red above 21.
            g.drawString(font, Component.literal("" + pv), tableX + 8, playerY,
                    pv > 21 ? 0xFFD13A3A : 0xFFF2B01E, false);
        }
        // bet tag for the hand
        if (phase != 0) {
            Component b = Component.translatable("game.blackjack.bet", UiTheme.fmt(bet));
            g.drawString(font, b, tableX + tableW - 8 - font.width(b), tableY + tableH - 12, 0xFFF2B01E, false);
        }

        // result banner (after cards land)
        if (phase == 2 && shown) {
            String key = switch (result) {
                case WIN -> "game.blackjack.res.win";
                case BLACKJACK -> "game.blackjack.res.blackjack";
                case PUSH -> "game.blackjack.res.push";
                case BUST -> "game.blackjack.res.bust";
                default -> "game.blackjack.res.lose";
            };
            int color = switch (result) {
                case WIN, BLACKJACK -> 0xFFF2B01E;
                case PUSH -> 0xFFE8EEF7;
                default -> 0xFFD13A3A;
            };
            // a dim backing strip for legibility over the felt
            int by = tableY + tableH / 2 - 14;
            g.fill(tableX + 20, by - 4, tableX + tableW - 20, by + 34, 0xB0000000);
            UiTheme.scaledCentered(g, font, Component.translatable(key), cx, by, 1.6f, color);
            // Positive net gets an explicit "+"; negative values carry their own sign from fmt.
            String sign = net > 0 ? "+" : "";
            UiTheme.scaledCentered(g, font,
                    Component.translatable("game.result.net", sign + UiTheme.fmt(net)), cx, by + 20, 0.95f,
                    net > 0 ? 0xFF1FA463 : net < 0 ? 0xFFD13A3A : 0xFF8EA0B8);
        }

        // action row / deal row
        int cy = top + panelH - 50;
        // action row is only live during play
        boolean live = phase == 1;
        if (live) {
            // buttons are disabled while awaiting the server's reply
            children().forEach(w -> { if (w instanceof GameButton b) b.active = !awaiting; });
            for (net.minecraft.client.gui.components.events.GuiEventListener w : children())
                if (w instanceof GameButton b && b.getMessage().equals(Component.translatable("game.blackjack.double")))
                    b.active = !awaiting && canDouble;
        } else {
            // deal/again is enabled only for a valid, affordable bet
            boolean ok = bet > 0 && bet <= ClientTokenData.balance
                    && ClientConfigData.inRange(bet);
            for (net.minecraft.client.gui.components.events.GuiEventListener w : children())
                if (w instanceof GameButton b && (b.getMessage().equals(Component.translatable("game.blackjack.deal"))
                        || b.getMessage().equals(Component.translatable("game.blackjack.again"))))
                    b.active = !awaiting && ok;
            // Bet-range hint beside the field.
            Component range = ClientConfigData.maxBet > 0
                    ? Component.translatable("game.challenge.range",
                    UiTheme.fmt(ClientConfigData.minBet),
                    UiTheme.fmt(ClientConfigData.maxBet))
                    : Component.translatable("game.challenge.range_min",
                    UiTheme.fmt(ClientConfigData.minBet));
            // Red when the bet falls outside the configured range. With no maximum configured
            // (maxBet 0), only the minimum is shown.
            g.drawString(font, range, left + 14 + 240, cy + 7,
                    ClientConfigData.inRange(bet) ? 0xFF8EA0B8 : 0xFFD13A3A, false);
            // The shortfall warning is drawn just above the range hint.
            if (bet > ClientTokenData.balance) {
                g.drawString(font, Component.translatable("game.challenge.insufficient"),
                        left + 14 + 240, cy - 5, 0xFFD13A3A, false);
            }
        }
    }
}
