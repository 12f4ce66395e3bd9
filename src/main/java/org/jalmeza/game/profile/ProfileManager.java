package org.jalmeza.game.profile;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.network.SyncProfilePayload;
import org.jalmeza.game.registry.ModAttachments;
import org.jalmeza.game.session.GameSession;
import org.jalmeza.game.token.TokenManager;

/** Nivel, XP, progresión y recompensas por nivel, leído de {@link ProfileConfig}. */
public final class ProfileManager {
    public record Level(int level, long into, long needed) {}

    private ProfileManager() {}

    public static ProfileData get(Player p) { return p.getData(ModAttachments.PROFILE); }

    /** XP necesaria para pasar del nivel {@code lv} al {@code lv+1} (lee la config). */
    public static long need(int lv) {
        ProfileConfig c = ProfileConfig.get();
        return Math.max(1, c.xpBase + (long) c.xpIncrease * (lv - 1));
    }

    /** Nivel actual y progreso hacia el siguiente; en el nivel máximo el progreso es 0/0. */
    public static Level levelOf(long xp) {
        int max = ProfileConfig.get().maxLevel;
        int lv = 1; long rem = xp;
        while (lv < max) {
            long need = need(lv);
            if (rem >= need) { rem -= need; lv++; } else break;
        }
        if (lv >= max) return new Level(lv, 0, 0);
        return new Level(lv, rem, need(lv));
    }

    /** Aplica el resultado de una partida: siempre cuenta para ganar/perder, y da XP solo si la
     *  partida es elegible. Devuelve el XP ganado. */
    public static long recordResult(ServerPlayer sp, GameSession s, int slot) {
        ProfileConfig c = ProfileConfig.get();
        long net = s.net[slot];
        int outcome = net > 0 ? 1 : (net < 0 ? -1 : 0);
        ProfileData d = get(sp).withResult(outcome);
        // Sin XP si la apuesta está por debajo del mínimo, si este jugador se retiró al rendirse,
        // o si la partida terminó por "timeout", "server" o "mutual".
        String r = s.reason;
        boolean quitter = r.equals("resign") && s.withdrew[slot];
        boolean eligible = s.bet >= c.minBetForXp && !quitter
                && !r.equals("timeout") && !r.equals("server") && !r.equals("mutual");
        long gain = !eligible ? 0 : (outcome > 0 ? c.xpWin : outcome < 0 ? c.xpLoss : c.xpDraw);
        apply(sp, d, gain);
        return gain;
    }

    /** Concede XP directamente. */
    public static void grantXp(ServerPlayer sp, long amount) {
        apply(sp, get(sp), amount);
    }

    /** Suma XP al perfil; entrega en tokens las recompensas de los niveles cruzados. */
    private static void apply(ServerPlayer sp, ProfileData d, long gain) {
        int before = levelOf(d.xp()).level();
        d = d.withXp(d.xp() + gain);
        sp.setData(ModAttachments.PROFILE, d);
        int after = levelOf(d.xp()).level();
        for (int lv = before + 1; lv <= after; lv++) {
            Integer reward = ProfileConfig.get().rewards.get(lv);
            if (reward != null && reward > 0) {
                TokenManager.add(sp, reward);
                sp.sendSystemMessage(Component.translatable("game.msg.levelup_reward", lv, reward));
            } else {
                sp.sendSystemMessage(Component.translatable("game.msg.levelup", lv));
            }
        }
        sync(sp);
    }

    /** Envía el perfil (y la tabla de recompensas) al cliente. */
    public static void sync(ServerPlayer sp) {
        ProfileData d = get(sp);
        Level lv = levelOf(d.xp());
        CompoundTag t = new CompoundTag();
        t.putInt("level", lv.level());
        t.putLong("into", lv.into());
        t.putLong("needed", lv.needed());
        t.putLong("xp", d.xp());
        t.putInt("games", d.games());
        t.putInt("wins", d.wins());
        t.putInt("losses", d.losses());
        t.putInt("draws", d.draws());
        Map<Integer, Integer> rw = ProfileConfig.get().rewards;
        int[] levels = new int[rw.size()], amounts = new int[rw.size()];
        int i = 0;
        for (var e : rw.entrySet()) { levels[i] = e.getKey(); amounts[i++] = e.getValue(); }
        t.putIntArray("rl", levels);
        t.putIntArray("ra", amounts);
        PacketDistributor.sendToPlayer(sp, new SyncProfilePayload(t));
    }
}
