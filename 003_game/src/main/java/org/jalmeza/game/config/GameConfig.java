package org.jalmeza.game.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.SyncConfigPayload;
import org.slf4j.Logger;

/**
 * Server-side game balance/toggles, loaded from config/game/game.json.
 */
public final class GameConfig {

    /**
     * Holds the latest loaded config. It is volatile so reads in get() see a reload done on
     * another thread.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile GameConfig current;

    public final Map<String, Boolean> enabledGames = new HashMap<>();
    public int minBet = 1;
    /**
     * An upper bet limit of 0 means the maximum is unlimited.
     */
    public int maxBet = 0;            // 0 = no upper limit
    public int botPayoutPercent = 100;
    public int tetrisXpPerLine = 2;
    public int tetrisXpDailyCap = 300;
    public int tetrisTokensPer1000 = 0;
    public int tetrisTokensDailyCap = 500;
    public int inviteSeconds = 120;
    public int idleMinutes = 5;
    public int withdrawWindowSeconds = 10;

    public boolean enabled(GameType t) {
        return enabledGames.getOrDefault(t.id, true);
    }

    public int idleTicks() {
        // The tick conversions assume 20 ticks per second. For example, 5 minutes is 6000 ticks
        // and 120 seconds is 2400 ticks.
        return idleMinutes * 60 * 20;
    }

    public int inviteTicks() {
        return inviteSeconds * 20;
    }

    public int withdrawTicks() {
        return withdrawWindowSeconds * 20;
    }

    /**
     * Loads lazily on the first call. Two racing first callers may both reload, but reload is
     * synchronized.
     */
    public static GameConfig get() {
        GameConfig c = current;
        return c != null ? c : reload();
    }

    public static synchronized GameConfig reload() {
        GameConfig c = new GameConfig();
        Path file = FMLPaths.CONFIGDIR.get().resolve("game").resolve("game.json");
        try {
            // A missing file is written with the defaults and left unparsed, so c keeps its field
            // initializers, which match defaultJson.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson(), StandardCharsets.UTF_8);
            } else {
                c.parse(JsonParser.parseString(
                        Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[GAME] No se pudo leer {}; usando valores por defecto", file, e);
            c = new GameConfig();
        }
        current = c;
        return c;
    }

    private void parse(JsonObject o) {
        // Keys are stored as given, and entries whose value isn't a boolean are skipped. Games not
        // listed stay enabled through the default in enabled().
        if (o.has("enabledGames") && o.get("enabledGames").isJsonObject()) {
            o.getAsJsonObject("enabledGames").entrySet().forEach(
                    e -> { try { enabledGames.put(e.getKey(), e.getValue().getAsBoolean()); }
                           catch (RuntimeException ignored) {} });
        }
        minBet = Math.max(1, num(o, "minBet", minBet));
        maxBet = Math.max(0, num(o, "maxBet", maxBet));
        // A nonzero maximum below the minimum is raised to the minimum. For example, minBet 10 and
        // maxBet 5 become 10 and 10.
        if (maxBet > 0 && maxBet < minBet) {
            maxBet = minBet;
        }
        // Clamped to the range 0 to 100. For example, 150 becomes 100 and -5 becomes 0.
        botPayoutPercent = Math.max(0, Math.min(100, num(o, "botPayoutPercent", botPayoutPercent)));
        if (o.has("tetris") && o.get("tetris").isJsonObject()) {
            JsonObject t = o.getAsJsonObject("tetris");
            tetrisXpPerLine = Math.max(0, num(t, "xpPerLine", tetrisXpPerLine));
            tetrisXpDailyCap = Math.max(0, num(t, "xpDailyCap", tetrisXpDailyCap));
            tetrisTokensPer1000 = Math.max(0, num(t, "tokensPer1000Points", tetrisTokensPer1000));
            tetrisTokensDailyCap = Math.max(0, num(t, "tokensDailyCap", tetrisTokensDailyCap));
        }
        // Floors of 5 s, 1 min and 3 s keep the tick windows from being zero or negative.
        inviteSeconds = Math.max(5, num(o, "inviteSeconds", inviteSeconds));
        idleMinutes = Math.max(1, num(o, "idleMinutes", idleMinutes));
        withdrawWindowSeconds = Math.max(3, num(o, "withdrawWindowSeconds", withdrawWindowSeconds));
    }

    private static int num(JsonObject o, String key, int def) {
        // A missing key, a non-number or a wrong type each return the default, so one bad value
        // never aborts the parse.
        try { return o.has(key) ? o.get(key).getAsInt() : def; }
        catch (RuntimeException e) { return def; }
    }

    private static String defaultJson() {
        JsonObject o = new JsonObject();
        o.addProperty("_info", "enabledGames: activa/desactiva cada juego. "
                + "minBet/maxBet: limites de apuesta (maxBet 0 = sin limite). "
                + "botPayoutPercent (0-100): que parte del bote aportado por los jugadores falsos se paga "
                + "al ganarles; 100 = bote completo (crea tokens), 0 = solo recuperas tu apuesta. "
                + "inviteSeconds: caducidad de invitaciones. idleMinutes: inactividad que termina la partida. "
                + "withdrawWindowSeconds: tiempo del rival para retirarse tambien. "
                + "Tetris (no competitivo): XP por linea con tope diario y tokens opcionales por puntuacion "
                + "(tokensPer1000Points, 0 = desactivado). Recarga con /gameconfig reload.");
        JsonObject g = new JsonObject();
        for (GameType t : GameType.values()) g.addProperty(t.id, true);
        o.add("enabledGames", g);
        o.addProperty("minBet", 1);
        o.addProperty("maxBet", 0);
        o.addProperty("botPayoutPercent", 100);
        o.addProperty("inviteSeconds", 120);
        o.addProperty("idleMinutes", 5);
        o.addProperty("withdrawWindowSeconds", 10);
        JsonObject tet = new JsonObject();
        tet.addProperty("xpPerLine", 2);
        tet.addProperty("xpDailyCap", 300);
        tet.addProperty("tokensPer1000Points", 0);
        tet.addProperty("tokensDailyCap", 500);
        o.add("tetris", tet);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(o);
    }

    /** Sends the enabled-games mask and bet limits to one client. */
    public static void sync(ServerPlayer sp) {
        GameConfig c = get();
        int mask = 0;
        // Bit i is set when the game with ordinal i is enabled. This relies on GameType having at
        // most 32 constants and the client using the same order.
        for (GameType t : GameType.values()) if (c.enabled(t)) mask |= 1 << t.ordinal();
        CompoundTag t = new CompoundTag();
        t.putInt("mask", mask);
        t.putInt("min", c.minBet);
        t.putInt("max", c.maxBet);
        PacketDistributor.sendToPlayer(
                sp, new SyncConfigPayload(t), new CustomPacketPayload[0]);
    }
}
