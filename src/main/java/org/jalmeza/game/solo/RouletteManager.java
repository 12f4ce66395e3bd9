/*
 * Runs one server-side roulette spin per player at a time. handle() passes a spin request to
 * spin(), which validates a flat array of bet triples, checks the balance, rolls a pocket and sums
 * the payout before any tokens move. The stake then goes into an escrow entry, and a Pending
 * record in the shared static PENDING list keeps the precomputed payout and its due tick. tick()
 * must run every server tick to settle entries that are due, and shutdown() settles any that
 * remain, crediting by player UUID rather than through a ServerPlayer.
 */
package org.jalmeza.game.solo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.roulette.RouletteTable;
import org.jalmeza.game.token.EscrowData;
import org.jalmeza.game.token.TokenManager;

// Escrowed roulette. spin() takes the stake into escrow, rolls the result and sends it to the
// client for the wheel animation; tick() credits every pending spin once its settle tick has
// been reached on the server clock.
final class RouletteManager {
    static final int SPIN_TICKS = 90; // wheel spin length sent to the client
    /**
     * SETTLE_TICKS is 10 ticks longer than SPIN_TICKS, so the payout is posted only after the
     * animation length sent to the client has passed.
     */
    static final int SETTLE_TICKS = 100; // payout posted this long after the spin starts
    /**
     * Caps bets per spin, so the flat array may hold at most 120 ints.
     */
    static final int MAX_BETS = 40;

    /**
     * spin is the escrow key; due is an absolute server tick count, not a delay.
     */
    private record Pending(UUID spin, UUID player, long payout, long due) {}

    /**
     * Holds at most one entry per player, because spin() returns early when that player already
     * has one.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private RouletteManager() {}

    /**
     * Shows the translated key in red over the action bar instead of in chat.
     */
    private static void err(ServerPlayer sp, String key, Object... args) {
        sp.displayClientMessage(
                Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
    }

    /**
     * Only SPIN is acted on; any other kind is silently ignored.
     */
    static void handle(ServerPlayer sp, SoloActionPayload p) {
        if (p.kind() == SoloActionPayload.SPIN) spin(sp, p.data().getIntArray("b"));
    }

    private static void spin(ServerPlayer sp, int[] flat) {
        MinecraftServer server = sp.getServer();
        GameConfig c = GameConfig.get();
        if (!c.enabled(GameType.ROULETTE)) {
            err(sp, "game.error.disabled");
            return;
        }
        // Strictly one spin in progress per player; no pipelining.
        for (Pending pd : PENDING) if (pd.player().equals(sp.getUUID())) return;
        // Rejects silently: an empty array, a length that is not a multiple of 3 (7 ints fails),
        // or more than 40 triples (123 ints fails, 120 passes).
        if (flat.length == 0 || flat.length % 3 != 0 || flat.length / 3 > MAX_BETS) return;
        long total = 0;
        // A maxBet of zero or less means no upper limit.
        int max = c.maxBet > 0 ? c.maxBet : Integer.MAX_VALUE;
        for (int i = 0; i < flat.length; i += 3) {
            int amount = flat[i + 2];
            // The first invalid triple aborts the whole spin before any tokens are taken.
            if (!RouletteTable.validBet(flat[i], flat[i + 1]) || amount < c.minBet || amount > max) {
                err(sp, "game.error.bet_range", c.minBet,
                        c.maxBet > 0 ? Component.literal(String.valueOf(c.maxBet))
                                : Component.translatable("game.config.unlimited"));
                return;
            }
            // Summed as a long so that 40 amounts near Integer.MAX_VALUE cannot overflow.
            total += amount;
        }
        if (TokenManager.get(sp) < total) {
            err(sp, "game.error.balance");
            return;
        }
        // The pocket is drawn uniformly from 0 to 36, and the outcome is fixed before the stake is
        // taken.
        int n = sp.getRandom().nextInt(37);
        long payout = 0;
        for (int i = 0; i < flat.length; i += 3) {
            payout += RouletteTable.payout(flat[i], flat[i + 1], flat[i + 2], n);
        }

        // Order matters: the stake leaves the balance, is recorded in escrow under a fresh id, and
        // then becomes due at now + 100 (a spin at tick 5000 settles at tick 5100).
        TokenManager.take(sp, total);
        UUID id = UUID.randomUUID();
        EscrowData.get(server).add(id, List.of(sp.getUUID()), total);
        PENDING.add(new Pending(id, sp.getUUID(), payout, server.getTickCount() + SETTLE_TICKS));

        CompoundTag t = new CompoundTag();
        t.putString("t", "spin");
        t.putInt("n", n);
        t.putLong("bet", total);
        t.putLong("win", payout);
        t.putInt("ticks", SPIN_TICKS);
        SoloManager.send(sp, "roulette", t);
    }

    /**
     * Clears the escrow record before crediting; credit is called even when the payout is zero.
     */
    private static void settle(MinecraftServer server, Pending pd) {
        EscrowData.get(server).remove(pd.spin());
        TokenManager.credit(server, pd.player(), pd.payout());
    }

    /**
     * Uses due <= now, so spins whose tick was skipped still settle; the iterator lets entries be
     * removed during the loop.
     */
    static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        long now = server.getTickCount();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pd = it.next();
            if (pd.due() <= now) {
                it.remove();
                settle(server, pd);
            }
        }
    }

    // On unload, settle any in-flight spins immediately (players may be offline).
    static void shutdown(MinecraftServer server) {
        // Iterates over a copy and clears afterwards, settling entries whatever their due tick;
        // the amounts were fixed at spin time, so nothing changes.
        for (Pending pd : new ArrayList<>(PENDING)) settle(server, pd);
        PENDING.clear();
    }
}
