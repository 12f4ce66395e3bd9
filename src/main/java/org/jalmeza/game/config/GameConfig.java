/*
 * Loads the table and arcade settings from config/game/game.json into one shared instance, writing
 * the file with defaults on first run. get() returns the cached instance and builds it on first
 * use through reload(). reload() reads the file and lets parse() overwrite each field through
 * num() and triple(), clamping values to their limits, and only then publishes the result. sync()
 * reads that instance at call time, so a client sees the effect of a reload only once sync() runs
 * again for it.
 */
package org.jalmeza.game.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.SyncConfigPayload;
import org.slf4j.Logger;

/**
 * Ajustes de las mesas para el servidor (config/game/game.json, JSON plano via
 * Gson). Se carga en el primer uso y se recarga con "/gameconfig reload".
 * Los valores fuera de rango se ajustan a sus limites; si el archivo no se
 * puede leer se usan los valores por defecto.
 */
public final class GameConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Written only by reload() once the new instance is fully parsed; being volatile, a thread in
     * get() sees either the old instance or the complete new one, never a half-filled one.
     */
    private static volatile GameConfig current;

    /**
     * Keyed by GameType.id; ids missing from the file count as enabled, and keys that match no
     * game are stored but never looked up.
     */
    public final Map<String, Boolean> enabledGames = new HashMap<>();
    public int minBet = 1;
    public int maxBet = 0;                 // 0 = sin tope
    public int botPayoutPercent = 100;     // % del bote de jugadores que se paga si ganas a los bots
    public int tetrisXpPerLine = 2;
    public int tetrisXpDailyCap = 300;
    public int tetrisTokensPer1000 = 0;    // 0 = el Tetris no da tokens
    public int tetrisTokensDailyCap = 500;
    public int[] minesXp = {3, 8, 15};                 // por difficulty (facil/medio/dificil)
    public int[] minesTokens = {0, 0, 0};              // por difficulty
    public int[] minesMinSeconds = {4, 10, 20};        // por difficulty
    public int minesXpDailyCap = 200;
    public int minesTokensDailyCap = 200;
    public int galagaXpPer1000 = 5;
    public int galagaXpDailyCap = 300;
    public int galagaTokensPer1000 = 0;
    public int galagaTokensDailyCap = 500;
    public int inviteSeconds = 120;
    public int idleMinutes = 5;
    public int withdrawWindowSeconds = 10;

    /**
     * Unlisted games default to enabled, so a file that omits a game still offers it.
     */
    public boolean enabled(GameType t) {
        return enabledGames.getOrDefault(t.id, true);
    }

    /**
     * Converts to server ticks at 20 per second: the default 5 minutes gives 5 * 60 * 20 = 6000
     * ticks; the same rate turns 120 invite seconds into 2400 ticks.
     */
    public int idleTicks() { return idleMinutes * 60 * 20; }

    public int inviteTicks() { return inviteSeconds * 20; }

    public int withdrawTicks() { return withdrawWindowSeconds * 20; }

    /**
     * The first call, or any call before a reload has finished publishing, reads the file through
     * reload().
     */
    public static GameConfig get() {
        GameConfig c = current;
        return c != null ? c : reload();
    }

    /**
     * Synchronized so reloads run one at a time; each starts from a fresh instance, so keys
     * removed from the file fall back to defaults instead of keeping earlier values.
     */
    public static synchronized GameConfig reload() {
        GameConfig c = new GameConfig();
        Path file = FMLPaths.CONFIGDIR.get().resolve("game").resolve("game.json");
        try {
            // On first run the defaults are written but not parsed back, so the values in effect
            // come from the field initializers; defaultJson() and those initializers must stay in
            // step.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson(), StandardCharsets.UTF_8);
            } else {
                // Malformed JSON, or a root that is not an object, throws a RuntimeException that
                // reaches the catch below.
                c.parse(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            // Any failure discards the partly parsed instance and falls back to pure defaults
            // rather than mixing file values with defaults.
            LOGGER.error("[GAME] No se pudo leer {}; usando valores por defecto", file, e);
            c = new GameConfig();
        }
        current = c;
        return c;
    }

    /**
     * Every key is optional and falls back to the current field value; num() and triple() swallow
     * bad types, so one wrong entry never stops the rest from loading.
     */
    private void parse(JsonObject o) {
        if (o.has("enabledGames") && o.get("enabledGames").isJsonObject()) {
            o.getAsJsonObject("enabledGames").entrySet().forEach(e -> {
                try {
                    enabledGames.put(e.getKey(), e.getValue().getAsBoolean());
                } catch (RuntimeException ignored) {
                }
            });
        }
        minBet = Math.max(1, num(o, "minBet", minBet));
        maxBet = Math.max(0, num(o, "maxBet", maxBet));
        // Keeps a real cap from sitting below the minimum: minBet 50 with maxBet 20 becomes maxBet
        // 50, while maxBet 0 stays uncapped.
        if (maxBet > 0 && maxBet < minBet) maxBet = minBet;
        // Clamped into 0..100, so 150 reads as 100 and -5 as 0.
        botPayoutPercent = Math.max(0, Math.min(100, num(o, "botPayoutPercent", botPayoutPercent)));
        // A missing or non-object section leaves all of its fields at their defaults.
        if (o.has("tetris") && o.get("tetris").isJsonObject()) {
            JsonObject t = o.getAsJsonObject("tetris");
            tetrisXpPerLine = Math.max(0, num(t, "xpPerLine", tetrisXpPerLine));
            tetrisXpDailyCap = Math.max(0, num(t, "xpDailyCap", tetrisXpDailyCap));
            tetrisTokensPer1000 = Math.max(0, num(t, "tokensPer1000Points", tetrisTokensPer1000));
            tetrisTokensDailyCap = Math.max(0, num(t, "tokensDailyCap", tetrisTokensDailyCap));
        }
        if (o.has("minesweeper") && o.get("minesweeper").isJsonObject()) {
            JsonObject m = o.getAsJsonObject("minesweeper");
            minesXp = triple(m, "xpPerWin", minesXp);
            minesTokens = triple(m, "tokensPerWin", minesTokens);
            minesMinSeconds = triple(m, "minSeconds", minesMinSeconds);
            minesXpDailyCap = Math.max(0, num(m, "xpDailyCap", minesXpDailyCap));
            minesTokensDailyCap = Math.max(0, num(m, "tokensDailyCap", minesTokensDailyCap));
        }
        if (o.has("galaga") && o.get("galaga").isJsonObject()) {
            JsonObject ga = o.getAsJsonObject("galaga");
            galagaXpPer1000 = Math.max(0, num(ga, "xpPer1000Points", galagaXpPer1000));
            galagaXpDailyCap = Math.max(0, num(ga, "xpDailyCap", galagaXpDailyCap));
            galagaTokensPer1000 = Math.max(0, num(ga, "tokensPer1000Points", galagaTokensPer1000));
            galagaTokensDailyCap = Math.max(0, num(ga, "tokensDailyCap", galagaTokensDailyCap));
        }
        // Lower bounds keep the timers from reaching zero: inviteSeconds 0 becomes 5, idleMinutes
        // 0 becomes 1, withdrawWindowSeconds 1 becomes 3.
        inviteSeconds = Math.max(5, num(o, "inviteSeconds", inviteSeconds));
        idleMinutes = Math.max(1, num(o, "idleMinutes", idleMinutes));
        withdrawWindowSeconds = Math.max(3, num(o, "withdrawWindowSeconds", withdrawWindowSeconds));
    }

    /**
     * Uses only the first three elements, one per difficulty. Negatives become 0. A short array or
     * any unreadable element returns def untouched, so file values and defaults never mix: [5, -2,
     * 9, 40] gives {5, 0, 9}, while [5, 9] gives def.
     */
    private static int[] triple(JsonObject o, String key, int[] def) {
        try {
            if (!o.has(key) || !o.get(key).isJsonArray() || o.getAsJsonArray(key).size() < 3) return def;
            int[] r = new int[3];
            for (int i = 0; i < 3; i++) r[i] = Math.max(0, o.getAsJsonArray(key).get(i).getAsInt());
            return r;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Returns def when the key is absent or its value cannot be read as an int, such as a
     * non-numeric string or a nested object.
     */
    private static int num(JsonObject o, String key, int def) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Builds the text written on first run; parse() never reads the _info entry.
     */
    private static String defaultJson() {
        JsonObject o = new JsonObject();
        o.addProperty("_info",
                "enabledGames: activa/desactiva cada juego. minBet/maxBet: limites de apuesta (maxBet 0 = sin limite). "
                        + "botPayoutPercent (0-100): que parte del bote aportado por los jugadores falsos se paga al ganarles; "
                        + "100 = bote completo (crea tokens), 0 = solo recuperas tu apuesta. "
                        + "inviteSeconds: caducidad de invitaciones. idleMinutes: inactividad que termina la partida. "
                        + "withdrawWindowSeconds: tiempo del rival para retirarse tambien. "
                        + "Tetris (no competitivo): XP por linea con tope diario y tokens opcionales por puntuacion "
                        + "(tokensPer1000Points, 0 = desactivado). "
                        + "Recarga con /gameconfig reload.");
        JsonObject g = new JsonObject();
        // Lists every GameType id, each starting enabled, so the file shows every switch.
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
        JsonObject mines = new JsonObject();
        mines.add("xpPerWin", arr(3, 8, 15));
        mines.add("tokensPerWin", arr(0, 0, 0));
        mines.add("minSeconds", arr(4, 10, 20));
        mines.addProperty("xpDailyCap", 200);
        mines.addProperty("tokensDailyCap", 200);
        o.add("minesweeper", mines);
        JsonObject gal = new JsonObject();
        gal.addProperty("xpPer1000Points", 5);
        gal.addProperty("xpDailyCap", 300);
        gal.addProperty("tokensPer1000Points", 0);
        gal.addProperty("tokensDailyCap", 500);
        o.add("galaga", gal);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(o);
    }

    private static JsonArray arr(int... v) {
        JsonArray array = new JsonArray();
        for (int x : v) array.add(x);
        return array;
    }

    /** Sincroniza flags + limites al cliente. */
    public static void sync(ServerPlayer sp) {
        GameConfig c = get();
        int mask = 0;
        // One bit per game at its ordinal position, so enum order is part of what the client
        // receives: with all eleven games enabled the mask is 2047, and disabling CHESS (ordinal
        // 1) gives 2045.
        for (GameType t : GameType.values()) if (c.enabled(t)) mask |= 1 << t.ordinal();
        CompoundTag t = new CompoundTag();
        t.putInt("mask", mask);
        t.putInt("min", c.minBet);
        t.putInt("max", c.maxBet);
        PacketDistributor.sendToPlayer(sp, new SyncConfigPayload(t));
    }
}
