/*
 * Runs single-player blackjack hands on the server, one per player, in a shared map. handle routes
 * client actions to deal, hit, stand or double down. Each action changes the player's hand and
 * then pushes the full state back with send. Every path that ends a hand goes through settle,
 * which marks it over, releases the escrow entry under the hand's own id and credits the payout.
 * The server tick stands idle hands and drops settled hands of offline players, and shutdown
 * refunds every unsettled bet.
 */
package org.jalmeza.game.solo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.token.EscrowData;
import org.jalmeza.game.token.TokenManager;

/** Blackjack for one player against a virtual dealer.
 *  <p>
 *  <b>Escrow:</b> the bet (and the extra double bet) is held in escrow on the
 *  server until the hand is settled; the payout is then credited via
 *  {@link TokenManager#credit}.
 * <p>
 * A natural (21 with two cards) on either side settles the hand right after
 * the deal. Other settlements follow the player's actions.
 * <p>
 * Dealer's hole card is hidden until the hand is settled.
 * <p>
 * Idle: after the configured timeout without action the player stands on
 * the current hand. On shutdown the bets of unfinished hands are refunded.
 */
final class BlackjackManager {

    private BlackjackManager() {}

    // ---- cards -----------------------------------------------------------
    // 0..51; pip value in blackjack: 2-10 = face value, J/Q/K=10, A=11
    // (possibly downgraded to 1). The suit does not matter for the score.

    static int value(List<Integer> cards) {
        int v = 0;
        int aces = 0;
        for (int c : cards) {
            v += pip(c);
            if (c % 13 == 12) aces++;
        }
        // Aces start at 11 and drop to 1 one at a time while the total is over 21. Example: ace,
        // ace, nine is 11+11+9 = 31; one drop gives 21, and the loop stops with the second ace
        // still at 11.
        while (v > 21 && aces > 0) { v -= 10; aces--; }
        return v;
    }

    /**
     * The rank is c % 13. Card 25 is rank 12, an ace worth 11, and card 8 is rank 8, worth 10.
     */
    private static int pip(int c) {
        int r = c % 13;             // 0..7 = 2..9, 8..11 = T/J/Q/K, 12 = ace
        return r < 8 ? r + 2 : r < 12 ? 10 : 11;
    }

    /**
     * Only a two-card 21 counts, so a 21 reached by hitting never pays the blackjack rate.
     */
    private static boolean natural(List<Integer> cards) {
        return cards.size() == 2 && value(cards) == 21;
    }

    // ---- result codes ---------------------------------------------------------

    static final int NONE = 0, WIN = 1, LOSE = 2, PUSH = 3, BLACKJACK = 4, BUST = 5;

    // ---- hand ----------------------------------------------------------------
    private static final class Hand {
        /**
         * Keys this hand's escrow entry; settle and shutdown remove the entry by this id.
         */
        final UUID id = UUID.randomUUID();
        final UUID player;
        /**
         * Not final because doubling down doubles it in place, so payout and net use the doubled
         * stake.
         */
        long bet;
        final List<Integer> pc = new ArrayList<>();   // player cards
        final List<Integer> dc = new ArrayList<>();   // dealer cards (index 1 = hole card, hidden)
        boolean over;
        int result = NONE;
        long payout;                                  // credited total
        /**
         * Server tick of the deal or of the last hit; tick stands the hand once the configured
         * idle ticks have passed since then.
         */
        long lastActive;

        Hand(UUID player, long bet, long now) {
            this.player = player;
            this.bet = bet;
            this.lastActive = now;
        }
    }

    private static final Random RND = new SecureRandom();
    /**
     * One hand per player UUID. A new deal replaces a settled hand; entries are otherwise removed
     * only by tick, for offline players, or by shutdown.
     */
    private static final Map<UUID, Hand> HANDS = new HashMap<>();

    // ---- network dispatch -------------------------------------------------

    static void handle(ServerPlayer sp, SoloActionPayload p) {
        // Kinds 0 and 4 to 7 are handled; any other kind is ignored without a reply.
        switch (p.kind()) {
            case SoloActionPayload.INFO -> send(sp);
            case SoloActionPayload.DEAL -> deal(sp, p.data().getInt("bet"));
            case SoloActionPayload.HIT -> hit(sp);
            case SoloActionPayload.STAND -> stand(sp);
            case SoloActionPayload.DOUBLE -> doubleDown(sp);
            default -> {}
        }
    }

    // ---- actions ---------------------------------------------------------------

    private static void deal(ServerPlayer sp, int bet) {
        MinecraftServer server = sp.getServer();
        GameConfig c = GameConfig.get();
        if (!c.enabled(GameType.BLACKJACK)) { err(sp, "game.error.disabled"); return; }
        // No tokens are taken on this path, so repeating a deal request while a hand is open
        // cannot stake twice.
        if (active(sp) != null) { send(sp); return; }                   // hand still running
        // A maxBet of 0 or less means no upper limit, and the error then shows the unlimited text.
        if (bet < c.minBet || (c.maxBet > 0 && bet > c.maxBet)) {
            err(sp, "game.error.bet_range", c.minBet,
                    c.maxBet > 0 ? Component.literal(String.valueOf(c.maxBet))
                            : Component.translatable("game.config.unlimited"));
            return;
        }
        // Tokens are taken before the hand exists, so a failed take leaves nothing to undo.
        if (!TokenManager.take(sp, bet)) { err(sp, "game.error.balance"); return; }

        Hand h = new Hand(sp.getUUID(), bet, server.getTickCount());
        EscrowData.get(server).add(h.id, List.of(sp.getUUID()), bet);   // bet on hold
        HANDS.put(sp.getUUID(), h);
        // Cards alternate player, dealer, player, dealer, so dealer index 1 is the second dealer
        // card, the hidden hole card.
        h.pc.add(draw());
        h.dc.add(draw());
        h.pc.add(draw());
        h.dc.add(draw());
        // Two naturals push and return the bet. A player natural alone pays blackjack, and a
        // dealer natural alone loses. Otherwise the hand stays open.
        if (natural(h.pc)) settle(server, h, natural(h.dc) ? PUSH : BLACKJACK);
        else if (natural(h.dc)) settle(server, h, LOSE);
        send(sp);
    }

    private static void hit(ServerPlayer sp) {
        Hand h = active(sp);
        if (h == null) { send(sp); return; }
        MinecraftServer server = sp.getServer();
        // Only hit refreshes the idle timer; stand and double down always settle the hand.
        h.lastActive = server.getTickCount();
        h.pc.add(draw());
        int v = value(h.pc);
        if (v > 21) settle(server, h, BUST);
        else if (v == 21) dealerPlays(server, h);   // stand on 21 automatically
        send(sp);
    }

    private static void stand(ServerPlayer sp) {
        Hand h = active(sp);
        if (h == null) { send(sp); return; }
        dealerPlays(sp.getServer(), h);
        send(sp);
    }

    private static void doubleDown(ServerPlayer sp) {
        Hand h = active(sp);
        // Two cards means the player has not hit yet; a settled hand is already filtered out by
        // active.
        if (h == null || h.pc.size() != 2) { send(sp); return; }        // nur direkt nach dem Deal
        MinecraftServer server = sp.getServer();
        // The second stake equals the original bet; if the balance is too low, the hand goes on
        // unchanged.
        if (!TokenManager.take(sp, h.bet)) { err(sp, "game.error.balance"); send(sp); return; }
        h.bet *= 2;
        EscrowData.get(server).add(h.id, List.of(sp.getUUID()), h.bet); // double bet on hold
        h.pc.add(draw());
        if (value(h.pc) > 21) settle(server, h, BUST);
        else dealerPlays(server, h);
        send(sp);
    }

    private static void dealerPlays(MinecraftServer server, Hand h) {
        while (value(h.dc) < 17) h.dc.add(draw());      // dealer stands from 17 (soft included)
        int pv = value(h.pc);
        int dv = value(h.dc);
        // A player bust never reaches this line, so a dealer bust is always a win. Otherwise the
        // higher total wins and equal totals push. Example: 19 against 18 wins, 18 against 18
        // pushes.
        settle(server, h, dv > 21 || pv > dv ? WIN : pv == dv ? PUSH : LOSE);
    }

    /** Settle the hand and credit the payout. */
    private static void settle(MinecraftServer server, Hand h, int result) {
        // Makes settle idempotent, so a hand is never paid twice.
        if (h.over) return;
        h.over = true;
        h.result = result;
        h.payout = switch (result) {
            // Integer arithmetic: a bet of 10 pays 10 + 15 = 25; a bet of 3 pays 3 + 9/2 = 3 + 4 =
            // 7, because the half is truncated.
            case BLACKJACK -> h.bet + h.bet * 3 / 2;    // Stake + 1.5×
            case WIN -> h.bet * 2;
            case PUSH -> h.bet;
            default -> 0L;
        };
        EscrowData.get(server).remove(h.id);
        TokenManager.credit(server, h.player, h.payout);
    }

    /**
     * Each card is an independent draw from 0..51, so there is no deck and the same card can
     * appear more than once.
     */
    private static int draw() {
        return RND.nextInt(52);
    }

    private static Hand active(ServerPlayer sp) {
        Hand h = HANDS.get(sp.getUUID());
        // Returns null for settled hands, so any action on a finished hand only resends the state.
        return h != null && !h.over ? h : null;
    }

    // ---- sync ---------------------------------------------------------------------

    /** Full state to the player. The dealer's hole card stays hidden
     *  ({@code -1}) until the hand is settled. */
    private static void send(ServerPlayer sp) {
        GameConfig c = GameConfig.get();
        Hand h = HANDS.get(sp.getUUID());
        CompoundTag t = new CompoundTag();
        t.putString("t", "state");
        t.putBoolean("enabled", c.enabled(GameType.BLACKJACK));
        t.putInt("min", c.minBet);
        t.putInt("max", c.maxBet);
        if (h == null) {
            t.putInt("phase", 0);
        } else {
            // Phase 0 means no hand, 1 a running hand and 2 a settled hand whose result can be
            // shown.
            t.putInt("phase", h.over ? 2 : 1);
            t.putLong("bet", h.bet);
            t.putIntArray("pc", h.pc.stream().mapToInt(Integer::intValue).toArray());
            int[] dc = new int[h.dc.size()];
            for (int i = 0; i < dc.length; i++) {
                dc[i] = h.over || i != 1 ? h.dc.get(i) : -1;     // Hole card stays hidden
            }
            t.putIntArray("dc", dc);
            t.putInt("pv", value(h.pc));
            // While the hole card is hidden, only the first dealer card is scored, so the shown
            // total does not reveal it.
            t.putInt("dv", h.over ? value(h.dc) : value(h.dc.subList(0, 1)));
            // Mirrors the checks in doubleDown: exactly two cards and enough tokens for a second
            // stake equal to the bet.
            t.putBoolean("canDouble", !h.over && h.pc.size() == 2
                && TokenManager.get(sp) >= h.bet);
            // Settlement breakdown; stays NONE / 0 until the hand is settled.
            t.putInt("result", h.result);
            t.putLong("payout", h.payout);
            // Payout minus the final bet: a win on 10 gives 20 - 10 = 10, a loss -10, a push 0.
            // Before settlement it reads as minus the bet.
            t.putLong("net", h.payout - h.bet);
        }
        SoloManager.send(sp, "blackjack", t);
    }

    // ---- tick: idle stand + disconnect cleanup ---------------------------------------

    static void tick(MinecraftServer server) {
        if (HANDS.isEmpty()) return;
        long now = server.getTickCount();
        int idle = GameConfig.get().idleTicks();
        for (Hand h : new ArrayList<>(HANDS.values())) {
            // Idle time counts from lastActive, so a hand left alone after the deal or after a hit
            // is stood once the idle ticks pass.
            if (!h.over && now - h.lastActive >= idle) {
                dealerPlays(server, h);     // decision expired: stand
                ServerPlayer sp = server.getPlayerList().getPlayer(h.player);
                if (sp != null) send(sp);
            }
        }
        // Settled hands of online players are kept so the last result can still be shown; their
        // next deal replaces them.
        HANDS.values().removeIf(h -> h.over && server.getPlayerList().getPlayer(h.player) == null);
    }

    /** Server shutdown: refund the live bets without an outcome (the hand is abandoned). */
    static void shutdown(MinecraftServer server) {
        // Only unsettled hands are refunded, since settled ones were already paid. Each refund
        // first releases the escrow entry, then credits the current bet.
        for (Hand h : new ArrayList<>(HANDS.values())) {
            if (h.over) continue;
            h.over = true;
            EscrowData.get(server).remove(h.id);
            TokenManager.credit(server, h.player, h.bet);
        }
        HANDS.clear();
    }

    // ---- message helper --------------------------------------

    private static void err(ServerPlayer sp, String key, Object... args) {
        sp.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
    }

}
