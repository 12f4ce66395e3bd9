package org.jalmeza.game.session;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.GameActionPayload;
import org.jalmeza.game.network.SyncStatePayload;
import org.jalmeza.game.profile.ProfileManager;
import org.jalmeza.game.solo.SoloManager;
import org.jalmeza.game.token.EscrowData;
import org.jalmeza.game.token.TokenManager;

/**
 * Hub de juegos: partidas autoritativas (PvP y contra el bot) e invitaciones.
 * Toda la plata que pasa por partidas autoritativas está en escrow.
 */
public final class SessionManager {

    private record Invite(UUID from, String fromName, GameType type, int bet, int opts, long expires) {
    }

    /** Un jugador puede estar en una sola partida. */
    private static final Map<UUID, GameSession> BY_PLAYER = new HashMap<>();
    private static final List<GameSession> ACTIVE = new ArrayList<>();
    /** invitee -> invitación. Una por jugador. */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    private SessionManager() {
    }

    // ===============================================================
    // Sync
    // ===============================================================

    public static void open(ServerPlayer sp, boolean wallet) {
        TokenManager.sync(sp);
        ProfileManager.sync(sp);
        GameConfig.sync(sp);
        send(sp, wallet ? 2 : 1);
    }

    public static void syncPlayer(ServerPlayer sp, int mode) {
        send(sp, mode);
    }

    private static void send(ServerPlayer sp, int mode) {
        long now = sp.getServer().getTickCount();
        GameSession s = BY_PLAYER.get(sp.getUUID());
        CompoundTag st = s == null ? new CompoundTag() : s.snapshot(s.indexOf(sp.getUUID()), now);
        PacketDistributor.sendToPlayer(sp, new SyncStatePayload(st, inviteTag(sp.getUUID(), now), mode));
    }

    static void sync(MinecraftServer server, GameSession s, int mode) {
        long now = server.getTickCount();
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.players[i]);
            if (p != null) {
                PacketDistributor.sendToPlayer(p, new SyncStatePayload(
                        s.snapshot(i, now), inviteTag(s.players[i], now), mode));
            }
        }
    }

    /** Nombre del que invita, juego, apuesta y opciones. Tag vacío si no hay invitación vigente. */
    private static CompoundTag inviteTag(UUID id, long now) {
        CompoundTag t = new CompoundTag();
        Invite inv = INVITES.get(id);
        if (inv != null && inv.expires >= now) {
            t.putString("from", inv.fromName);
            t.putString("game", inv.type.id);
            t.putInt("bet", inv.bet);
            t.putInt("opts", inv.opts);
        }
        return t;
    }

    // ===============================================================
    // Acciones del cliente
    // ===============================================================

    public static void handleAction(ServerPlayer sp, GameActionPayload p) {
        switch (p.kind()) {
            case 0 -> challenge(sp, p.game(), p.target(), p.a(), p.b());
            case 1 -> startBot(sp, p.game(), p.a(), p.b());
            case 2 -> respond(sp, true);
            case 3 -> respond(sp, false);
            case 4 -> {
                GameSession s = BY_PLAYER.get(sp.getUUID());
                if (s != null && !s.ended) {
                    s.handleMove(sp.getServer(), s.indexOf(sp.getUUID()),
                            p.a(), p.b(), p.c(), sp.getServer().getTickCount());
                }
            }
            case 5 -> withdraw(sp);
            default -> {
            }
        }
    }

    // ===============================================================
    // Construcción desde las opciones que mandó el cliente
    // ===============================================================

    private static GameSession build(GameType type, int bet, boolean bot, int opts) {
        if (type == null || !type.available || !GameConfig.get().enabled(type)) return null;
        // opts packs three 4-bit fields: bits 0-3 seats, 4-7 variant, 8-11 difficulty. For
        // example, 0x213 gives seats 3, variant 1 and difficulty 2. Bits above 11 are ignored.
        int seats = opts & 0xF;
        int variant = (opts >> 4) & 0xF;
        int diff = (opts >> 8) & 0xF;
        // Out-of-range client values are never rejected here. Seats fall back to the type's first
        // seat option, and variant and difficulty are clamped. With a single variant, max(0,
        // variants - 1) keeps the clamp range at 0..0.
        if (!type.validSeats(seats)) seats = type.seatOptions[0];
        variant = Mth.clamp(variant, 0, Math.max(0, type.variants - 1));
        diff = Mth.clamp(diff, 0, Math.max(0, type.difficulties - 1));
        return switch (type) {
            case CHESS -> new ChessSession(bet, bot, diff);
            case UNO -> new UnoSession(bet, bot, diff, seats);
            case CHECKERS -> new CheckersSession(bet, bot, diff, seats);
            case POKER -> new PokerSession(bet, bot, diff, seats, variant);
            default -> null;
        };
    }

    private static Component gameLabel(GameType t, int opts) {
        Component c = Component.translatable(t.nameKey());
        if (t.variants > 1) {
            c = Component.empty().append(c).append(" · ")
                    .append(Component.translatable(t.variantKey(
                            Mth.clamp((opts >> 4) & 0xF, 0, t.variants - 1))));
        }
        return c;
    }

    // ===============================================================
    // PvP
    // ===============================================================

    private static void challenge(ServerPlayer sp, String game, String targetName, int bet, int opts) {
        MinecraftServer server = sp.getServer();
        long now = server.getTickCount();
        GameType type = GameType.byId(game);
        if (type != null && !checkBet(sp, type, bet)) return;
        // This builds a throwaway session only to validate the type and options. A null type
        // reaches this point because checkBet was skipped for it, so unknown games report "type"
        // rather than a bet error.
        if (build(type, bet, false, opts) == null) {
            error(sp, "game.error.type");
            return;
        }
        if (BY_PLAYER.containsKey(sp.getUUID())) {
            error(sp, "game.error.in_game");
            return;
        }
        if (bet <= 0 || TokenManager.get(sp) < bet) {
            error(sp, "game.error.balance");
            return;
        }
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            error(sp, "game.error.offline");
            return;
        }
        if (target == sp) {
            error(sp, "game.error.self");
            return;
        }
        if (BY_PLAYER.containsKey(target.getUUID())) {
            error(sp, "game.error.target_busy", target.getName());
            return;
        }
        if (TokenManager.get(target) < bet) {
            error(sp, "game.error.target_balance", target.getName());
            return;
        }

        // Each invitee holds only one invitation, so a new challenge overwrites any pending one.
        // The previous inviter is told only when it was a different player. Re-inviting the same
        // target just refreshes the bet, options and expiry.
        Invite prev = INVITES.put(target.getUUID(), new Invite(
                sp.getUUID(), name(sp), type, bet, opts, now + GameConfig.get().inviteTicks()));
        if (prev != null && !prev.from.equals(sp.getUUID())) {
            ServerPlayer old = server.getPlayerList().getPlayer(prev.from);
            if (old != null) {
                old.sendSystemMessage(Component.translatable("game.invite.replaced", target.getName()));
            }
        }
        target.sendSystemMessage(Component.translatable("game.invite.received",
                name(sp), gameLabel(type, opts), fmt(bet)));
        sp.displayClientMessage(Component.translatable("game.invite.sent", target.getName()), false);
        send(target, 0);
    }

    private static void respond(ServerPlayer sp, boolean accept) {
        MinecraftServer server = sp.getServer();
        long now = server.getTickCount();
        // The invitation is removed before any check. Every exit below, accept or reject, valid or
        // not, consumes it, so a second respond call always sees it as expired.
        Invite inv = INVITES.remove(sp.getUUID());
        if (inv == null || inv.expires < now) {
            error(sp, "game.error.expired");
            send(sp, 0);
            return;
        }
        ServerPlayer from = server.getPlayerList().getPlayer(inv.from);
        if (!accept) {
            if (from != null) {
                from.sendSystemMessage(Component.translatable("game.invite.rejected", sp.getName()));
            }
            send(sp, 0);
            return;
        }
        // Between the invite and the answer, either side may have gone offline or joined another
        // game. All of that is reported to the invitee as expired.
        if (from == null || BY_PLAYER.containsKey(inv.from) || BY_PLAYER.containsKey(sp.getUUID())) {
            error(sp, "game.error.expired");
            send(sp, 0);
            return;
        }
        // Chequeo de saldos antes de tocar escrow.
        if (TokenManager.get(from) < inv.bet || TokenManager.get(sp) < inv.bet) {
            error(sp, "game.error.balance");
            send(sp, 0);
            return;
        }
        GameSession s = build(inv.type, inv.bet, false, inv.opts);
        if (s == null) {
            error(sp, "game.error.type");
            send(sp, 0);
            return;
        }
        s.players[0] = from.getUUID();
        s.names[0] = name(from);
        s.players[1] = sp.getUUID();
        s.names[1] = name(sp);
        // The tokens are taken only after every check has passed and the session has been built.
        // No early return can leave a bet taken without a registered session holding it in escrow.
        TokenManager.take(from, inv.bet);
        TokenManager.take(sp, inv.bet);
        // The inviter always takes seat 0 and the invitee seat 1.
        register(server, s, now);
        from.sendSystemMessage(Component.translatable("game.msg.accepted", sp.getName()));
        sync(server, s, 3);
    }

    // ===============================================================
    // vs bot
    // ===============================================================

    private static void startBot(ServerPlayer sp, String game, int bet, int opts) {
        MinecraftServer server = sp.getServer();
        GameType gt = GameType.byId(game);
        if (gt != null && !checkBet(sp, gt, bet)) return;
        GameSession s = build(gt, bet, true, opts);
        if (s == null) {
            error(sp, "game.error.type");
            return;
        }
        if (BY_PLAYER.containsKey(sp.getUUID())) {
            error(sp, "game.error.in_game");
            return;
        }
        if (bet <= 0 || TokenManager.get(sp) < bet) {
            error(sp, "game.error.balance");
            return;
        }
        s.players[0] = sp.getUUID();
        s.names[0] = name(sp);
        TokenManager.take(sp, bet);
        register(server, s, server.getTickCount());
        sync(server, s, 3);
    }

    // ===============================================================
    // Ciclo de la partida
    // ===============================================================

    private static void register(MinecraftServer server, GameSession s, long now) {
        s.lastActivity = now;
        ACTIVE.add(s);
        // Only non-null seats are humans. In a bot game seat 1 stays null, so escrow records one
        // player for s.bet.
        List<UUID> humans = new ArrayList<>();
        for (UUID u : s.players) {
            if (u != null) humans.add(u);
        }
        // Escrow is persisted before the session starts. If the server dies mid-game,
        // recoverEscrow refunds s.bet to each listed player.
        EscrowData.get(server).add(s.id, humans, s.bet);
        for (UUID u : s.players) {
            if (u != null) {
                BY_PLAYER.put(u, s);
            }
        }
        s.start(now);
    }

    private static void withdraw(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        GameSession s = BY_PLAYER.get(sp.getUUID());
        if (s == null || s.ended) return;
        int idx = s.indexOf(sp.getUUID());
        // A repeated withdraw is ignored, so the deadline is not pushed back by asking again.
        if (s.withdrew[idx]) return;
        s.withdrew[idx] = true;
        if (s.vsBot) {
            // Contra el bot, retirarse es rendirse de inmediato.
            finish(server, s, 1, "resign");
            return;
        }
        // If both players have asked to withdraw, the game ends at once with no winner and does
        // not wait for the deadline.
        if (s.withdrew[0] && s.withdrew[1]) {
            finish(server, s, -1, "mutual");
            return;
        }
        s.withdrawDeadline = server.getTickCount() + GameConfig.get().withdrawTicks();
        ServerPlayer other = server.getPlayerList().getPlayer(s.players[1 - idx]);
        if (other != null) {
            other.sendSystemMessage(Component.translatable("game.msg.withdrawing", sp.getName()));
        }
        sync(server, s, 0);
    }

    /** Cierra la partida: reparte el pozo según corresponda, avisa y limpia. */
    public static void finish(MinecraftServer server, GameSession s, int winner, String reason) {
        // This guard makes finish idempotent, so it is safe to call from a move, the tick or
        // shutdown without paying out twice.
        if (s.ended) return;
        s.ended = true;
        s.winner = winner;
        s.reason = reason;
        long now = server.getTickCount();
        long[] pay = s.payouts(winner, reason);
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            // net is the payout minus the stake. For example, with a bet of 100, a payout of 200
            // gives +100, a payout of 0 gives -100, and a payout of 100 gives 0, which is reported
            // as a draw.
            s.net[i] = pay[i] - s.bet;
            // The credit goes by UUID through the server, so it applies even when the player is
            // offline. XP and messages below only reach online players.
            TokenManager.credit(server, s.players[i], pay[i]);
        }
        // Perfil: XP ganada en la partida.
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.players[i]);
            if (p != null) {
                s.xpGain[i] = ProfileManager.recordResult(p, s, i);
            }
        }
        // The escrow entry is removed only after the payouts are credited. If the server stops
        // between the two steps, recovery would refund the bet on top of the payout already made.
        EscrowData.get(server).remove(s.id);
        // Removing the session from ACTIVE and BY_PLAYER here lets the players start or accept a
        // new game right away.
        ACTIVE.remove(s);
        for (UUID u : s.players) {
            if (u != null) {
                BY_PLAYER.remove(u);
            }
        }
        // Aviso a cada jugador.
        Component game = Component.translatable(s.type.nameKey());
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.players[i]);
            if (p == null) continue;
            p.sendSystemMessage(s.net[i] == 0
                    ? Component.translatable("game.msg.draw", game)
                    : s.net[i] > 0
                    ? Component.translatable("game.msg.win", game, fmt(s.net[i]))
                    : Component.translatable("game.msg.loss", game, fmt(-s.net[i])));
            PacketDistributor.sendToPlayer(p, new SyncStatePayload(
                    s.snapshot(i, now), inviteTag(s.players[i], now), 3));
        }
    }

    /** Tick global. */
    public static void tick(MinecraftServer server) {
        SoloManager.tick(server);
        long now = server.getTickCount();
        // The loop iterates over a copy because finish removes sessions from ACTIVE during the
        // loop.
        for (GameSession s : new ArrayList<>(ACTIVE)) {
            if (s.ended) continue;
            // A deadline of 0 or more means a withdrawal is pending. The withdraw deadline is
            // checked before idleness, so a pending withdrawal ends as a resign, not a timeout.
            if (s.withdrawDeadline >= 0 && now >= s.withdrawDeadline) {
                // Vencido el plazo, pierde el que pidió retirarse.
                finish(server, s, s.withdrew[0] ? 1 : 0, "resign");
                continue;
            }
            // lastActivity is set at registration. Inactivity of idleTicks or more ends the game
            // with no winner.
            if (now - s.lastActivity >= GameConfig.get().idleTicks()) {
                finish(server, s, -1, "timeout");
                continue;
            }
            s.tick(server, now);
        }
        // Barrido de invitaciones vencidas (~1 vez por segundo alcanza).
        if (now % 20 == 0 && !INVITES.isEmpty()) {
            Iterator<Map.Entry<UUID, Invite>> it = INVITES.entrySet().iterator();
            List<UUID> expired = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<UUID, Invite> e = it.next();
                if (e.getValue().expires < now) {
                    expired.add(e.getKey());
                    it.remove();
                }
            }
            for (UUID u : expired) {
                ServerPlayer p = server.getPlayerList().getPlayer(u);
                if (p != null) send(p, 0);
            }
        }
    }

    /** Cierre del server: termina todas las partidas pendientes. */
    public static void shutdown(MinecraftServer server) {
        SoloManager.shutdown(server);
        // This iterates over a copy because finish removes each session from ACTIVE. Every pending
        // game is paid out with no winner before the maps are cleared.
        for (GameSession s : new ArrayList<>(ACTIVE)) {
            finish(server, s, -1, "server");
        }
        clear();
    }

    /** Limpia estado (al parar el server). */
    public static void clear() {
        ACTIVE.clear();
        BY_PLAYER.clear();
        INVITES.clear();
    }

    // ===============================================================
    // Helpers
    // ===============================================================

    private static boolean checkBet(ServerPlayer sp, GameType type, int bet) {
        GameConfig c = GameConfig.get();
        if (!c.enabled(type)) {
            error(sp, "game.error.disabled");
            return false;
        }
        // A maxBet of 0 or less means there is no upper limit. minBet is always enforced.
        if (bet < c.minBet || (c.maxBet > 0 && bet > c.maxBet)) {
            error(sp, "game.error.bet_range", fmt(c.minBet),
                    c.maxBet > 0 ? Component.literal(fmt(c.maxBet))
                            : Component.translatable("game.config.unlimited"));
            return false;
        }
        return true;
    }

    /** Devuelve al disponible lo que haya quedado en escrow de partidas que
     * murieron mal. */
    public static void recoverEscrow(MinecraftServer server) {
        // drain empties the stored escrow. Each entry refunds its amount to every player it lists,
        // so a PvP game returns the bet to both players.
        Map<UUID, EscrowData.Entry> orphans = EscrowData.get(server).drain();
        for (EscrowData.Entry e : orphans.values()) {
            for (UUID u : e.players()) {
                TokenManager.credit(server, u, e.amount());
            }
        }
        if (!orphans.isEmpty()) {
            LogUtils.getLogger().warn("[GAME] Devueltas las apuestas de {} partida(s) interrumpida(s)",
                    orphans.size());
        }
    }

    private static String name(ServerPlayer p) {
        return p.getGameProfile().getName();
    }

    private static String fmt(long v) {
        // Locale.US fixes the grouping separator, so 1234567 is shown as "1,234,567" regardless of
        // the server locale.
        return String.format(Locale.US, "%,d", v);
    }

    private static void error(ServerPlayer p, String key, Object... args) {
        p.displayClientMessage(Component.translatable(key, args)
                .withStyle(ChatFormatting.RED), true);
    }
}
