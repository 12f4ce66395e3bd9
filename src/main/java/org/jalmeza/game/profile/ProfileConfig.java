/*
 * Loads the leveling, XP and reward settings from a JSON file in the config directory, writing a
 * default file on first run, and keeps the last loaded instance in a shared static field. get()
 * loads lazily on first use, while reload() builds a whole new instance and swaps it in, so
 * readers never see a half-parsed config. Read or parse errors fall back to built-in defaults and
 * are logged, not thrown.
 */
package org.jalmeza.game.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Ajustes del perfil leídos desde {@code config/game/profile.json} (se crea con valores por
 * defecto si falta). Recarga en juego con {@code /gameprofile reload}.
 *
 * <p>Curva de niveles: subir del nivel {@code L} al {@code L+1} cuesta
 * {@code xpPerLevelBase + xpPerLevelIncrease * (L - 1)} puntos de XP.
 */
public final class ProfileConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Volatile so an instance published by reload() on one thread is visible to get() on others;
     * null until the first load.
     */
    private static volatile ProfileConfig current;

    /**
     * These initializers double as fallbacks: parse() keeps a field's value when its key is
     * missing or not an integer. With them, going from level 1 to 2 costs 100 XP and from 2 to 3
     * costs 150.
     */
    public int xpBase = 100;
    public int xpIncrease = 50;
    public int maxLevel = 100;
    public int minBetForXp = 10;
    public int xpWin = 50;
    public int xpDraw = 20;
    public int xpLoss = 10;

    /** Recompensa por SUBIR a este nivel (en tokens). */
    public final TreeMap<Integer, Integer> rewards = new TreeMap<>();

    public static ProfileConfig get() {
        ProfileConfig c = current;
        return c != null ? c : reload();
    }

    /** (Re)carga el archivo; lo crea por defecto si no existe. */
    public static synchronized ProfileConfig reload() {
        ProfileConfig c = new ProfileConfig();
        Path file = FMLPaths.CONFIGDIR.get().resolve("game").resolve("profile.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, defaultJson(), StandardCharsets.UTF_8);
                // A newly written file only needs the default rewards here, since the scalar
                // fields already hold their initializers.
                c.applyDefaults();
            } else {
                c.parse(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[GAME] No se pudo leer {}; usando valores por defecto", file, e);
            // Starts again from a fresh instance so that values parsed before the failure are
            // discarded.
            c = new ProfileConfig();
            c.applyDefaults();
        }
        current = c;
        return c;
    }

    private void applyDefaults() {
        rewards.clear();
        int[][] r = {{5, 50}, {10, 100}, {15, 250}, {20, 500}, {25, 750},
                     {30, 1000}, {40, 1500}, {50, 2500}};
        for (int[] e : r) rewards.put(e[0], e[1]);
    }

    private void parse(JsonObject o) {
        xpBase = Math.max(1, num(o, "xpPerLevelBase", xpBase));
        xpIncrease = Math.max(0, num(o, "xpPerLevelIncrease", xpIncrease));
        maxLevel = Math.max(1, num(o, "maxLevel", maxLevel));
        minBetForXp = Math.max(0, num(o, "minBetForXp", minBetForXp));
        if (o.has("xp") && o.get("xp").isJsonObject()) {
            JsonObject x = o.getAsJsonObject("xp");
            xpWin = Math.max(0, num(x, "win", xpWin));
            xpDraw = Math.max(0, num(x, "draw", xpDraw));
            xpLoss = Math.max(0, num(x, "loss", xpLoss));
        }
        // Cleared whether or not the key exists, so a file without a levelRewards object yields no
        // rewards at all rather than the defaults.
        rewards.clear();
        if (o.has("levelRewards") && o.get("levelRewards").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("levelRewards").entrySet()) {
                try {
                    int level = Integer.parseInt(e.getKey().trim());
                    int amount = e.getValue().getAsInt();
                    // Rewards are only paid for levels reached by leveling up, which starts at 2.
                    // Entries with a zero or negative amount are dropped without a warning. Keys
                    // such as " 5" and "5" collide after trimming, and the later one wins.
                    if (level >= 2 && amount > 0) rewards.put(level, amount);
                } catch (RuntimeException ex) {
                    LOGGER.warn("[GAME] Recompensa ignorada (nivel '{}'): usa nivel >= 2 y una cantidad entera > 0", e.getKey());
                }
            }
        }
    }

    private static int num(JsonObject o, String key, int def) {
        // A value that is not an integer, such as a string or a nested object, makes getAsInt
        // throw, and the default is returned instead.
        try { return o.has(key) ? o.get(key).getAsInt() : def; }
        catch (RuntimeException e) { return def; }
    }

    private static String defaultJson() {
        // Built from a defaulted instance so the written file always matches the field
        // initializers and applyDefaults().
        ProfileConfig d = new ProfileConfig();
        d.applyDefaults();
        JsonObject o = new JsonObject();
        o.addProperty("_info", "levelRewards: nivel -> cantidad de tokens (solo fichas). "
                + "XP para subir de nivel L = xpPerLevelBase + xpPerLevelIncrease * (L - 1). "
                + "Una partida solo da XP si la apuesta >= minBetForXp. "
                + "Recarga en juego con /gameprofile reload.");
        o.addProperty("xpPerLevelBase", d.xpBase);
        o.addProperty("xpPerLevelIncrease", d.xpIncrease);
        o.addProperty("maxLevel", d.maxLevel);
        o.addProperty("minBetForXp", d.minBetForXp);
        JsonObject xp = new JsonObject();
        xp.addProperty("win", d.xpWin);
        xp.addProperty("draw", d.xpDraw);
        xp.addProperty("loss", d.xpLoss);
        o.add("xp", xp);
        JsonObject rw = new JsonObject();
        // JSON keys must be strings, and iterating the TreeMap writes the levels in ascending
        // order.
        d.rewards.forEach((l, a) -> rw.addProperty(String.valueOf(l), a));
        o.add("levelRewards", rw);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(o);
    }
}
