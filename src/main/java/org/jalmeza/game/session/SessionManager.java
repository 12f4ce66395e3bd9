/*
 * Keeps all table sessions in static state: ACTIVE for ticking, BY_PLAYER to find a player's
 * session, and INVITES keyed by recipient. Bets flow out of balances when a session starts.
 * register records them in escrow, finish credits the payouts and clears the escrow, and
 * recoverEscrow refunds what is left after an interrupted run. Client actions arrive through
 * handleAction. The server tick drives withdrawal deadlines, idle timeouts, per-game ticks and the
 * invite sweep.
 */
package org.jalmeza.game.session;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
 * Ciclo de vida de las sesiones de mesa: invitaciones, encuentros contra IA, escrow de
 * apuestas, inactividad y retirada.
 */
public final class SessionManager {

    private SessionManager() {}

    /**
     * Holds one entry per human seat, so a player is in at most one session at a time; the entries
     * are removed in finish.
     */
    private static final Map<UUID, GameSession> BY_PLAYER = new HashMap<>();
    private static final List<GameSession> ACTIVE = new ArrayList<>();
    /**
     * One pending invite per recipient, so a newer challenge overwrites the older one.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>(); // destinatario -> invitación

    private record Invite(UUID from, String fromName, GameType type, int bet, int opts, long expires) {}

    // ---- hooks de conexión ----
    public static void open(ServerPlayer sp, boolean wallet) {
        // Balance, profile and config are pushed before the state payload. Mode 2 is used when the
        // wallet flag is set and mode 1 otherwise.
        TokenManager.sync(sp);
        ProfileManager.sync(sp);
        GameConfig.sync(sp);
        send(sp, wallet ? 2 : 1);
    }

    /** Empuja al propio jugador el estado actual de su sesión. */
    public static void syncPlayer(ServerPlayer sp, int mode) {
        send(sp, mode);
    }

    private static void send(ServerPlayer sp, int mode) {
        long now = sp.getServer().getTickCount();
        GameSession s = BY_PLAYER.get(sp.getUUID());
        // With no session the payload carries an empty tag, so the client still gets any pending
        // invite.
        CompoundTag st = s == null ? new CompoundTag() : s.snapshot(s.indexOf(sp.getUUID()), now);
        PacketDistributor.sendToPlayer(sp, new SyncStatePayload(st, inviteTag(sp.getUUID(), now), mode));
    }

    /** Empuja el estado de la sesión a ambos seats (si están online). */
    static void sync(MinecraftServer server, GameSession s, int mode) {
        long now = server.getTickCount();
        // Only indices 0 and 1 are visited; null seats and offline players are skipped.
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.players[i]);
            if (p != null) {
                PacketDistributor.sendToPlayer(p,
                        new SyncStatePayload(s.snapshot(i, now), inviteTag(s.players[i], now), mode));
            }
        }
    }

    /** Invitación pendiente destinada a {@code id}, si la hay y aún no expiró. */
    private static CompoundTag inviteTag(UUID id, long now) {
        CompoundTag t = new CompoundTag();
        Invite inv = INVITES.get(id);
        // An expired invite yields an empty tag even before the sweep in tick removes it.
        if (inv != null && inv.expires >= now) {
            t.putString("from", inv.fromName);
            t.putString("game", inv.type.id);
            t.putInt("bet", inv.bet);
            t.putInt("opts", inv.opts);
        }
        return t;
    }

    // ---- acciones del cliente ----
    public static void handleAction(ServerPlayer sp, GameActionPayload p) {
        // Kind codes are 0 challenge, 1 bot match, 2 accept, 3 reject, 4 move and 5 withdraw;
        // unknown kinds are ignored.
        switch (p.kind()) {
            case GameActionPayload.CHALLENGE -> challenge(sp, p.game(), p.target(), p.a(), p.b());
            case GameActionPayload.ACCEPT -> respond(sp, true);
            case GameActionPayload.REJECT -> respond(sp, false);
            case GameActionPayload.BOT -> startBot(sp, p.game(), p.a(), p.b());
            case GameActionPayload.MOVE -> {
                GameSession s = BY_PLAYER.get(sp.getUUID());
                if (s != null && !s.ended) {
                    s.handleMove(sp.getServer(), s.indexOf(sp.getUUID()), p.a(), p.b(), p.c(),
                            sp.getServer().getTickCount());
                }
            }
            case GameActionPayload.WITHDRAW -> withdraw(sp);
            default -> {
            }
        }
    }

    /** Fábrica de sesiones. Null si el tipo no existe o no está disponible. */
    private static GameSession build(GameType type, int bet, boolean bot, int opts) {
        if (type == null || !type.available
                || !GameConfig.get().enabled(type)) return null;
        // The options are packed in nibbles: seats in bits 0-3, variant in 4-7 and difficulty in
        // 8-11. For example, 0x213 gives 3 seats, variant 1 and difficulty 2.
        int seats = opts & 0xF;
        int variant = (opts >> 4) & 0xF;
        int diff = (opts >> 8) & 0xF;
        // A seat count the game does not allow falls back to its first listed option instead of
        // failing.
        if (!type.validSeats(seats)) seats = type.seatOptions[0];
        variant = Mth.clamp(variant, 0, Math.max(0, type.variants - 1));
        diff = Mth.clamp(diff, 0, Math.max(0, type.difficulties - 1));
        return switch (type) {
            case CHESS -> new ChessSession(bet, bot, diff);
            case UNO -> new UnoSession(bet, bot, diff, seats);
            case CHECKERS -> new CheckersSession(bet, bot, diff, seats);
            case POKER -> new PokerSession(bet, bot, diff, seats, variant);
            case DOMINO -> new DominoSession(bet, bot, diff, seats);
            case PONG -> new PongSession(bet, bot, diff, variant);
            default -> null;
        };
    }

    /** Nombre traducido del juego (con su variante si tiene). */
    private static Component gameLabel(GameType t, int opts) {
        Component c = Component.translatable(t.nameKey());
        if (t.variants > 1) {
            // The variant is decoded the same way as in build, and its name is appended after a
            // middle dot.
            int v = Mth.clamp((opts >> 4) & 0xF, 0, t.variants - 1);
            c = Component.empty().append(c).append(" \u00b7 ").append(Component.translatable(t.variantKey(v)));
        }
        return c;
    }

    private static void challenge(ServerPlayer sp, String game, String targetName, int bet, int opts) {
        MinecraftServer server = sp.getServer();
        long now = server.getTickCount();
        GameType type = GameType.byId(game);
        // A null type skips checkBet; build then returns null and the type error is shown.
        if (type != null && !checkBet(sp, type, bet)) return; // avisa si está desactivado / fuera de rango
        if (build(type, bet, false, opts) == null) { // valida tipo y opciones sin registrar la sesión
            error(sp, "game.error.type");
            return;
        }
        if (BY_PLAYER.containsKey(sp.getUUID())) {
            error(sp, "game.error.in_game");
            return;
        }
        // Tokens are only checked here. Nothing is taken until the invite is accepted.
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
        Invite prev = INVITES.put(target.getUUID(),
                new Invite(sp.getUUID(), name(sp), type, bet, opts,
                        now + GameConfig.get().inviteTicks()));
        // The earlier challenger is told when someone else's invite replaces theirs; a player
        // re-inviting the same target gets no notice.
        if (prev != null && !prev.from.equals(sp.getUUID())) {
            ServerPlayer old = server.getPlayerList().getPlayer(prev.from);
            if (old != null) old.sendSystemMessage(
                    Component.translatable("game.invite.replaced", target.getName()));
        }
        target.sendSystemMessage(
                Component.translatable("game.invite.received", name(sp), gameLabel(type, opts), fmt(bet)));
        sp.displayClientMessage(Component.translatable("game.invite.sent", target.getName()), false);
        // Pushes state so the target's client shows the invite right away.
        send(target, 0);
    }

    private static void respond(ServerPlayer sp, boolean accept) {
        MinecraftServer server = sp.getServer();
        long now = server.getTickCount();
        // The invite is removed before any check, so it is used up whether the reply succeeds or
        // fails.
        Invite inv = INVITES.remove(sp.getUUID());
        if (inv == null || inv.expires < now) {
            error(sp, "game.error.expired");
            send(sp, 0);
            return;
        }
        ServerPlayer from = server.getPlayerList().getPlayer(inv.from);
        if (!accept) {
            if (from != null) from.sendSystemMessage(
                    Component.translatable("game.invite.rejected", sp.getName()));
            send(sp, 0);
            return;
        }
        // el retador se desconectó o alguno ya está en otra partida
        if (from == null || BY_PLAYER.containsKey(inv.from) || BY_PLAYER.containsKey(sp.getUUID())) {
            error(sp, "game.error.expired");
            send(sp, 0);
            return;
        }
        // Both balances are checked again because they may have changed since the invite was sent.
        if (TokenManager.get(from) < inv.bet
                || TokenManager.get(sp) < inv.bet) {
            error(sp, "game.error.balance");
            send(sp, 0);
            return;
        }
        GameSession s = build(inv.type, inv.bet, false, inv.opts); // opts config. por el host
        if (s == null) {
            error(sp, "game.error.type");
            send(sp, 0);
            return;
        }
        // The seats must be filled before register, which reads players to build the escrow entry
        // and the BY_PLAYER mapping. The challenger is always seat 0.
        s.players[0] = from.getUUID();
        s.names[0] = name(from);
        s.players[1] = sp.getUUID();
        s.names[1] = name(sp);
        // Each bet is taken from the balance and then held in escrow by register until finish pays
        // out.
        TokenManager.take(from, inv.bet);
        TokenManager.take(sp, inv.bet);
        register(server, s, now);
        from.sendSystemMessage(Component.translatable("game.msg.accepted", sp.getName()));
        sync(server, s, 3); // sesión nueva: modo 3
    }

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
        // The bot session has only seat 0 set; the other entries of players stay null.
        s.players[0] = sp.getUUID();
        s.names[0] = name(sp);
        TokenManager.take(sp, bet);
        register(server, s, server.getTickCount());
        sync(server, s, 3); // sesión nueva: modo 3
    }

    /**
     * Records the bet for every human seat, so a restart before finish can refund them through
     * recoverEscrow. start runs last, after the session is reachable through BY_PLAYER.
     */
    private static void register(MinecraftServer server, GameSession s, long now) {
        s.lastActivity = now;
        ACTIVE.add(s);
        List<UUID> humans = new ArrayList<>();
        for (UUID u : s.players) {
            if (u != null) humans.add(u);
        }
        EscrowData.get(server).add(s.id, humans, s.bet);
        for (UUID u : s.players) if (u != null) BY_PLAYER.put(u, s);
        s.start(now);
    }

    // ---- retirada ----
    /** Retirada sin confirmación. Contra la máquina es inmediata. Entre humanos arranca un
     *  plazo de {@code withdrawTicks}; si el otro también se retira, la partida se cierra
     *  como "mutual". */
    private static void withdraw(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        GameSession s = BY_PLAYER.get(sp.getUUID());
        if (s == null || s.ended) return;
        int idx = s.indexOf(sp.getUUID());
        // A second withdraw from the same seat is ignored, so the deadline is not reset.
        if (s.withdrew[idx]) return;
        s.withdrew[idx] = true;
        if (s.vsBot) { // partida contra la IA: el abandono es terminal
            // Against the bot the call passes winner 1 straight to finish.
            finish(server, s, 1, "resign");
            return;
        }
        // ambos se retiraron: partida sin ganador
        if (s.withdrew[0] && s.withdrew[1]) {
            finish(server, s, -1, "mutual");
            return;
        }
        // primera retirada entre humanos: arranca el plazo
        s.withdrawDeadline = server.getTickCount() + GameConfig.get().withdrawTicks();
        ServerPlayer other = server.getPlayerList().getPlayer(s.players[1 - idx]);
        if (other != null) other.sendSystemMessage(
                Component.translatable("game.msg.withdrawing", sp.getName()));
        sync(server, s, 0);
    }

    // ---- cierre ----
    /**
     * Cierra la partida: reparte según {@link GameSession#payouts}, registra resultado y XP,
     * libera el escrow y avisa a los jugadores. {@code winner} &lt; 0 = sin ganador.
     */
    public static void finish(MinecraftServer server, GameSession s, int winner, String reason) {
        // The ended flag makes finish run once, so payouts are never credited twice.
        if (s.ended) return;
        s.ended = true;
        s.winner = winner;
        s.reason = reason;
        long now = server.getTickCount();
        long[] pay = s.payouts(winner, reason);
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            // Net is the payout minus the stake. With bet 100, a payout of 200 gives +100 (win),
            // 100 gives 0 (draw) and 0 gives -100 (loss).
            s.net[i] = pay[i] - s.bet; // neto de la partida
            TokenManager.credit(server, s.players[i], pay[i]);
        }
        // contadores + XP
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer pp = server.getPlayerList().getPlayer(s.players[i]);
            if (pp != null) {
                // XP and counters are recorded only for players online right now; offline players
                // get only their tokens.
                s.xpGain[i] = ProfileManager.recordResult(pp, s, i);
            }
        }
        // apuestas ya liquidadas: fuera del escrow
        EscrowData.get(server).remove(s.id);
        ACTIVE.remove(s);
        for (UUID u : s.players) if (u != null) BY_PLAYER.remove(u);
        var game = Component.translatable(s.type.nameKey());
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.players[i]);
            if (p != null) {
                p.sendSystemMessage(s.net[i] == 0
                        ? Component.translatable("game.msg.draw", game)
                        : s.net[i] > 0
                                ? Component.translatable("game.msg.win", game, fmt(s.net[i]))
                                : Component.translatable("game.msg.loss", game, fmt(-s.net[i])));
                // This final state is sent directly, because BY_PLAYER no longer maps these
                // players and send would now produce an empty session tag.
                PacketDistributor.sendToPlayer(p,
                        new SyncStatePayload(s.snapshot(i, now), inviteTag(s.players[i], now), 3));
            }
        }
    }

    // ---- tick ----
    /** Avanza solitarios y mesas en cada tick del servidor y caduca invitaciones. */
    public static void tick(MinecraftServer server) {
        SoloManager.tick(server);
        long now = server.getTickCount();
        // The loop runs over a copy because finish removes sessions from ACTIVE during the loop.
        for (GameSession s : new ArrayList<>(ACTIVE)) {
            if (s.ended) continue;
            // The withdrawal deadline is checked before the idle check, and both run before the
            // game's own tick, so a closed session is never advanced.
            if (s.withdrawDeadline >= 0 && now >= s.withdrawDeadline) {
                finish(server, s, s.withdrew[0] ? 1 : 0, "resign"); // expira el plazo de retirada
                continue;
            }
            // lastActivity is refreshed by moves and, in pong, by scoring; a quiet table closes
            // with no winner.
            if (now - s.lastActivity >= GameConfig.get().idleTicks()) {
                finish(server, s, -1, "timeout");
                continue;
            }
            s.tick(server, now);
        }
        // The invite sweep runs once every 20 ticks. Expired keys are collected first and those
        // players get a fresh state afterwards, so their clients drop the invite.
        if (now % 20 == 0 && !INVITES.isEmpty()) {
            var it = INVITES.entrySet().iterator();
            List<UUID> expired = new ArrayList<>();
            while (it.hasNext()) {
                var e = it.next();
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

    /** Apagado/reload: cierra las partidas que queden y vacía el estado. */
    public static void shutdown(MinecraftServer server) {
        SoloManager.shutdown(server);
        // Every open match is closed with no winner through the normal finish path, then all maps
        // are emptied.
        for (GameSession s : new ArrayList<>(ACTIVE)) finish(server, s, -1, "server");
        clear();
    }

    public static void clear() {
        ACTIVE.clear();
        BY_PLAYER.clear();
        INVITES.clear();
    }

    /**
     * Devuelve a cada jugador las apuestas que quedaron en escrow de partidas interrumpidas.
     */
    public static void recoverEscrow(MinecraftServer server) {
        // drain empties the stored escrow, and each listed player gets back the amount recorded
        // for their session.
        var orphans = EscrowData.get(server).drain();
        for (var e : orphans.values()) {
            for (UUID u : e.players()) TokenManager.credit(server, u, e.amount());
        }
        if (!orphans.isEmpty()) LogUtils.getLogger()
                .warn("[GAME] Devueltas las apuestas de {} partida(s) interrumpida(s)", orphans.size());
    }

    // ---- utilidades ----
    /** Rango de apuesta vigente: el tope (0 = sin máximo) lo fija el operador en config. */
    private static boolean checkBet(ServerPlayer sp, GameType type, int bet) {
        var c = GameConfig.get();
        if (!c.enabled(type)) {
            error(sp, "game.error.disabled");
            return false;
        }
        // A maxBet of 0 means no upper limit. With minBet 10 and maxBet 0, a bet of 5 is rejected
        // and 1,000,000 is accepted.
        if (bet < c.minBet || (c.maxBet > 0 && bet > c.maxBet)) {
            error(sp, "game.error.bet_range", fmt(c.minBet),
                    c.maxBet > 0 ? Component.literal(fmt(c.maxBet))
                            : Component.translatable("game.config.unlimited"));
            return false;
        }
        return true;
    }

    private static String name(ServerPlayer p) {
        return p.getGameProfile().getName();
    }

    private static String fmt(long v) {
        // US grouping, so 1234567 becomes "1,234,567".
        return String.format(Locale.US, "%,d", v);
    }

    private static void error(ServerPlayer p, String key, Object... args) {
        // The true flag shows the red message in the action bar above the hotbar instead of in
        // chat.
        p.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
    }
}
