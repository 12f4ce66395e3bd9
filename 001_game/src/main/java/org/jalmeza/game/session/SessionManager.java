package org.jalmeza.game.session;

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
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.GameActionPayload;
import org.jalmeza.game.network.SyncStatePayload;
import org.jalmeza.game.profile.ProfileManager;
import org.jalmeza.game.token.TokenManager;

/**
 * Static facade over the active {@link GameSession}s: routing, invites, lifecycle and
 * payout.
 */
public final class SessionManager {

    private static final int INVITE_TICKS = 2400; // 2 minutes

    private record Invite(UUID from, String fromName, GameType type, int bet, int opts, long expires) {}

    private static final Map<UUID, GameSession> BY_PLAYER = new HashMap<>();
    private static final List<GameSession> ACTIVE = new ArrayList<>();
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    private SessionManager() {}

    // ===== payload out =====

    public static void open(ServerPlayer sp, boolean wallet) {
        TokenManager.sync(sp);
        ProfileManager.sync(sp);
        send(sp, wallet ? 2 : 1);
    }

    public static void syncPlayer(ServerPlayer sp, int mode) { send(sp, mode); }

    private static void send(ServerPlayer sp, int mode) {
        long now = sp.getServer().getTickCount();
        GameSession s = BY_PLAYER.get(sp.getUUID());
        CompoundTag st = s != null ? s.snapshot(s.indexOf(sp.getUUID()), now) : new CompoundTag();
        PacketDistributor.sendToPlayer(sp, new SyncStatePayload(st, inviteTag(sp.getUUID(), now), mode));
    }

    static void sync(MinecraftServer server, GameSession s, int mode) {
        long now = server.getTickCount();
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.players[i]);
            if (p != null)
                PacketDistributor.sendToPlayer(p, new SyncStatePayload(s.snapshot(i, now), inviteTag(s.players[i], now), mode));
        }
    }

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

    // ===== action in =====

    public static void handleAction(ServerPlayer sp, GameActionPayload p) {
        switch (p.kind()) {
            case 0 -> challenge(sp, p.game(), p.target(), p.a(), p.b());
            case 1 -> startBot(sp, p.game(), p.a(), p.b());
            case 2 -> respond(sp, true);
            case 3 -> respond(sp, false);
            case 4 -> {
                GameSession s = BY_PLAYER.get(sp.getUUID());
                if (s != null && !s.ended)
                    s.handleMove(sp.getServer(), s.indexOf(sp.getUUID()), p.a(), p.b(), p.c(),
                            sp.getServer().getTickCount());
            }
            case 5 -> withdraw(sp);
            default -> {}
        }
    }

    // ===== creation =====

    /** Builds and validates a session; {@code null} on a bad type/options. */
    private static GameSession build(GameType type, int bet, boolean bot, int opts) {
        if (type == null || !type.available) return null;
        int seats = opts & 0xF;
        int variant = (opts >> 4) & 0xF;
        int diff = (opts >> 8) & 0xF;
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

    /** "Name · Variant" when the game has variants. */
    private static Component gameLabel(GameType t, int opts) {
        Component c = Component.translatable(t.nameKey());
        if (t.variants > 1) {
            int v = Mth.clamp((opts >> 4) & 0xF, 0, t.variants - 1);
            c = Component.empty().append(c).append(" · ").append(Component.translatable(t.variantKey(v)));
        }
        return c;
    }

    private static void challenge(ServerPlayer sp, String game, String targetName, int bet, int opts) {
        MinecraftServer server = sp.getServer();
        long now = server.getTickCount();
        GameType type = GameType.byId(game);
        if (build(type, bet, false, opts) == null) { error(sp, "game.error.type"); return; }
        if (BY_PLAYER.containsKey(sp.getUUID())) { error(sp, "game.error.in_game"); return; }
        if (bet <= 0 || TokenManager.get(sp) < bet) { error(sp, "game.error.balance"); return; }
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target == null) { error(sp, "game.error.offline"); return; }
        if (target == sp) { error(sp, "game.error.self"); return; }
        if (BY_PLAYER.containsKey(target.getUUID())) { error(sp, "game.error.target_busy", target.getName()); return; }
        if (TokenManager.get(target) < bet) { error(sp, "game.error.target_balance", target.getName()); return; }

        Invite prev = INVITES.put(target.getUUID(),
                new Invite(sp.getUUID(), name(sp), type, bet, opts, now + INVITE_TICKS));
        if (prev != null && !prev.from.equals(sp.getUUID())) {
            ServerPlayer old = server.getPlayerList().getPlayer(prev.from);
            if (old != null)
                old.sendSystemMessage(Component.translatable("game.invite.replaced", target.getName()));
        }
        target.sendSystemMessage(Component.translatable("game.invite.received",
                name(sp), gameLabel(type, opts), fmt(bet)));
        sp.displayClientMessage(Component.translatable("game.invite.sent", target.getName()), false);
        send(target, 0);
    }

    private static void respond(ServerPlayer sp, boolean accept) {
        MinecraftServer server = sp.getServer();
        long now = server.getTickCount();
        Invite inv = INVITES.remove(sp.getUUID());
        if (inv == null || inv.expires < now) { error(sp, "game.error.expired"); send(sp, 0); return; }
        ServerPlayer from = server.getPlayerList().getPlayer(inv.from);
        if (!accept) {
            if (from != null)
                from.sendSystemMessage(Component.translatable("game.invite.rejected", sp.getName()));
            send(sp, 0);
            return;
        }
        if (from == null || BY_PLAYER.containsKey(inv.from) || BY_PLAYER.containsKey(sp.getUUID())) {
            error(sp, "game.error.expired"); send(sp, 0); return;
        }
        if (TokenManager.get(from) < inv.bet || TokenManager.get(sp) < inv.bet) {
            error(sp, "game.error.balance"); send(sp, 0); return;
        }
        GameSession s = build(inv.type, inv.bet, false, inv.opts);
        if (s == null) { error(sp, "game.error.type"); send(sp, 0); return; }
        s.players[0] = from.getUUID();
        s.names[0] = name(from);
        s.players[1] = sp.getUUID();
        s.names[1] = name(sp);
        TokenManager.take(from, inv.bet);
        TokenManager.take(sp, inv.bet);
        register(s, now);
        from.sendSystemMessage(Component.translatable("game.msg.accepted", sp.getName()));
        sync(server, s, 3);
    }

    private static void startBot(ServerPlayer sp, String game, int bet, int opts) {
        MinecraftServer server = sp.getServer();
        GameSession s = build(GameType.byId(game), bet, true, opts);
        if (s == null) { error(sp, "game.error.type"); return; }
        if (BY_PLAYER.containsKey(sp.getUUID())) { error(sp, "game.error.in_game"); return; }
        if (bet <= 0 || TokenManager.get(sp) < bet) { error(sp, "game.error.balance"); return; }
        s.players[0] = sp.getUUID();
        s.names[0] = name(sp);
        TokenManager.take(sp, bet);
        register(s, server.getTickCount());
        sync(server, s, 3);
    }

    private static void register(GameSession s, long now) {
        s.lastActivity = now;
        ACTIVE.add(s);
        for (UUID u : s.players) if (u != null) BY_PLAYER.put(u, s);
        s.start(now);
    }

    // ===== withdrawal =====

    private static void withdraw(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        GameSession s = BY_PLAYER.get(sp.getUUID());
        if (s == null || s.ended) return;
        int idx = s.indexOf(sp.getUUID());
        if (s.withdrew[idx]) return; // already withdrawn; window is running
        s.withdrew[idx] = true;
        if (s.vsBot) { finish(server, s, 1, "resign"); return; }
        if (s.withdrew[0] && s.withdrew[1]) { finish(server, s, -1, "mutual"); return; }
        s.withdrawDeadline = server.getTickCount() + 200; // 10 s window
        ServerPlayer other = server.getPlayerList().getPlayer(s.players[1 - idx]);
        if (other != null)
            other.sendSystemMessage(Component.translatable("game.msg.withdrawing", sp.getName()));
        sync(server, s, 0);
    }

    // ===== finish / timers / lifecycle =====

    /** Settles the game exactly once. {@code winner} is the winning seat, or -1 for a draw. */
    public static void finish(MinecraftServer server, GameSession s, int winner, String reason) {
        if (s.ended) return;
        s.ended = true;
        s.winner = winner;
        s.reason = reason;
        long now = server.getTickCount();

        long[] pay = s.payouts(winner, reason);
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            s.net[i] = pay[i] - s.bet;
            TokenManager.credit(server, s.players[i], pay[i]);
        }
        for (int i = 0; i < 2; i++) {
            if (s.players[i] == null) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(s.players[i]);
            if (p != null) s.xpGain[i] = ProfileManager.recordResult(p, s, i);
        }
        ACTIVE.remove(s);
        for (UUID u : s.players) if (u != null) BY_PLAYER.remove(u);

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
            PacketDistributor.sendToPlayer(p, new SyncStatePayload(s.snapshot(i, now),
                    inviteTag(s.players[i], now), 3));
        }
    }

    public static void tick(MinecraftServer server) {
        long now = server.getTickCount();
        for (GameSession s : new ArrayList<>(ACTIVE)) {
            if (s.ended) continue;
            if (s.withdrawDeadline >= 0 && now >= s.withdrawDeadline) {
                finish(server, s, s.withdrew[0] ? 1 : 0, "resign");
                continue;
            }
            if (now - s.lastActivity >= 6000L) {
                finish(server, s, -1, "timeout");
                continue;
            }
            s.tick(server, now);
        }
        if (now % 20 == 0 && !INVITES.isEmpty()) {
            Iterator<Map.Entry<UUID, Invite>> it = INVITES.entrySet().iterator();
            List<UUID> expired = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<UUID, Invite> e = it.next();
                if (e.getValue().expires < now) { expired.add(e.getKey()); it.remove(); }
            }
            for (UUID u : expired) {
                ServerPlayer p = server.getPlayerList().getPlayer(u);
                if (p != null) send(p, 0);
            }
        }
    }

    public static void shutdown(MinecraftServer server) {
        for (GameSession s : new ArrayList<>(ACTIVE)) finish(server, s, -1, "server");
        clear();
    }

    public static void clear() {
        ACTIVE.clear();
        BY_PLAYER.clear();
        INVITES.clear();
    }

    // ===== helpers =====

    private static String name(ServerPlayer p) { return p.getGameProfile().getName(); }
    private static String fmt(long v) { return String.format(Locale.US, "%,d", v); }

    private static void error(ServerPlayer p, String key, Object... args) {
        p.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
    }
}
