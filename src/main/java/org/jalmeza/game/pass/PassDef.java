/*
 * Holds one pass definition, either a level pass that advances with XP or a daily pass claimed one
 * day at a time, together with its levels and their rewards. fromJson reads a JSON object field by
 * field, falls back to the field defaults for missing or mistyped values, and always finishes with
 * sanitize, so a parsed definition is clamped and has at least one level. toJson writes back only
 * the fields that matter for the pass type, and copy round-trips through both. xpFor, levelOf and
 * xpToMax derive the XP curve from baseXp and growth unless a level sets its own xp.
 */
package org.jalmeza.game.pass;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Definicion de un pase (de nivel o diario), leida de un JSON. Solo datos, sin red. */
public final class PassDef {
    /**
     * The two values type can hold; fromJson turns any other string into LEVEL.
     */
    public static final String LEVEL = "level";
    public static final String DAILY = "daily";

    /**
     * Limits applied by sanitize, which cuts extra levels and extra rewards per level from the
     * end.
     */
    public static final int MAX_LEVELS = 100;
    public static final int MAX_REWARDS = 4;

    /** Una entrada de una lista de recompensas: tokens o un item. */
    public record Reward(boolean tokens, String item, int count) {
        /**
         * For a tokens reward the amount travels in count and item is empty; toJson writes it back
         * as amount.
         */
        public static Reward tokens(int amount) { return new Reward(true, "", amount); }
        public static Reward item(String id, int count) { return new Reward(false, id, count); }

        /**
         * Used by sanitize to replace a clamped reward in the list, since record fields cannot be
         * changed.
         */
        public Reward withCount(int c) { return new Reward(tokens, item, c); }
    }

    /**
     * One step of the pass: a level for level passes or a day for daily passes, addressed 1-based
     * by callers.
     */
    public static final class Level {
        /**
         * Explicit XP needed to leave this level; 0 means xpFor takes the value from the baseXp
         * and growth curve.
         */
        public long xp = 0;
        public final List<Reward> rewards = new ArrayList<>();
    }

    public String id = "";
    public String name = "";
    public String description = "";
    public String type = LEVEL;
    /** Item de XP (solo nivel). */
    public String xpItem = "game:game_token";
    /** SNBT del item (solo nivel). Vacio = item plano. */
    public String xpData = "";
    public boolean enabled = true;
    public boolean cycle = false;
    /**
     * Colors are 24-bit RGB values, written as #RRGGBB by toJson.
     */
    public int accent = 0xF2B01E;
    public int background = 0x0D1A2E;
    public int xpPerItem = 100;
    /**
     * Curve for levels without their own xp: level L needs baseXp * growth^(L-1).
     */
    public long baseXp = 100;
    public double growth = 2.0;
    /**
     * Hours between daily claims; sanitize keeps it within 1..720.
     */
    public int claimHours = 24;
    /**
     * End time in epoch seconds, compared against the clock in PassManager; 0 means the pass never
     * ends.
     */
    public long endsAt = 0;
    public final List<Level> levels = new ArrayList<>();

    public boolean isDaily() { return DAILY.equals(type); }

    /** XP requerida para PASAR del nivel {@code level} (1-based) al siguiente. */
    public long xpFor(int level) {
        // Throws for a level outside 1..levels.size(). With baseXp 100 and growth 2, level 3 needs
        // 100 * 2^2 = 400.
        Level l = levels.get(level - 1);
        if (l.xp > 0) return l.xp;
        double v = baseXp * Math.pow(growth, level - 1);
        // Rounded and kept within 1..1e12, so a level never costs 0 XP and large powers stay
        // bounded.
        return (long) Math.max(1, Math.min(1e12, Math.round(v)));
    }

    /** Nivel alcanzado (>=1), XP dentro del nivel actual y XP de su siguiente nivel. */
    public long[] levelOf(long xp) {
        // The last level never has a requirement: the loop stops there and reports 0 for both
        // remaining fields. With three levels needing 100 and 200, 250 XP gives {2, 150, 200} and
        // 300 XP gives {3, 0, 0}.
        int n = levels.size();
        int level = 1;
        long rem = xp;
        while (level < n && rem >= xpFor(level)) { rem -= xpFor(level); level++; }
        if (level >= n) return new long[] { level, 0, 0 };
        return new long[] { level, rem, xpFor(level) };
    }

    /** XP que aun falta para llegar al ultimo nivel. */
    public long xpToMax(long xp) {
        // Sums the requirement of every level but the last, which is the XP needed to reach it; in
        // the 100/200 example that is 300, so 250 XP leaves 50 and anything from 300 up gives 0.
        long total = 0;
        for (int l = 1; l < levels.size(); l++) total += xpFor(l);
        return Math.max(0, total - xp);
    }

    // ----- JSON -----

    private static String str(JsonObject o, String k, String d) {
        // These helpers return the default both when the key is absent and when the value has the
        // wrong type or is JSON null, so one bad field never aborts the parse.
        try { return o.has(k) ? o.get(k).getAsString() : d; } catch (RuntimeException e) { return d; }
    }

    private static long lng(JsonObject o, String k, long d) {
        try { return o.has(k) ? o.get(k).getAsLong() : d; } catch (RuntimeException e) { return d; }
    }

    private static double dbl(JsonObject o, String k, double d) {
        try { return o.has(k) ? o.get(k).getAsDouble() : d; } catch (RuntimeException e) { return d; }
    }

    private static boolean bool(JsonObject o, String k, boolean d) {
        try { return o.has(k) ? o.get(k).getAsBoolean() : d; } catch (RuntimeException e) { return d; }
    }

    /**
     * Accepts exactly six hex digits with an optional leading # and surrounding spaces, e.g.
     * "#F2B01E" gives 0xF2B01E; another length, a bad digit or a null string returns def.
     */
    public static int parseColor(String s, int def) {
        try {
            String h = s.trim();
            if (h.startsWith("#")) h = h.substring(1);
            return h.length() == 6 ? Integer.parseInt(h, 16) & 0xFFFFFF : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Masks to 24 bits and writes uppercase #RRGGBB, which parseColor reads back.
     */
    public static String hex(int rgb) {
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /**
     * The id is supplied by the caller because toJson never writes it.
     */
    public static PassDef fromJson(String id, JsonObject o) {
        PassDef d = new PassDef();
        d.id = id;
        d.name = str(o, "name", id);
        d.description = str(o, "description", "");
        // The type match ignores case, and an unknown or missing type becomes a level pass.
        d.type = DAILY.equalsIgnoreCase(str(o, "type", LEVEL)) ? DAILY : LEVEL;
        d.enabled = bool(o, "enabled", true);
        d.cycle = bool(o, "cycle", false);
        d.accent = parseColor(str(o, "accentColor", ""), d.accent);
        d.background = parseColor(str(o, "backgroundColor", ""), d.background);
        d.endsAt = lng(o, "endsAt", 0);
        d.xpItem = str(o, "xpItem", d.xpItem);
        d.xpData = str(o, "xpData", "");
        // Numeric fields are read as long and narrowed here; sanitize applies their ranges
        // afterward.
        d.xpPerItem = (int) lng(o, "xpPerItem", d.xpPerItem);
        d.baseXp = lng(o, "baseXp", d.baseXp);
        d.growth = dbl(o, "growth", d.growth);
        d.claimHours = (int) lng(o, "claimHours", d.claimHours);

        if (o.has("levels") && o.get("levels").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("levels")) {
                // A non-object level, or a non-object reward inside it, drops that whole level, so
                // the following levels each move up one position.
                try {
                    JsonObject lo = e.getAsJsonObject();
                    Level l = new Level();
                    l.xp = lng(lo, "xp", 0);
                    if (lo.has("rewards") && lo.get("rewards").isJsonArray()) {
                        for (JsonElement re : lo.getAsJsonArray("rewards")) {
                            JsonObject ro = re.getAsJsonObject();
                            // Only the exact string "tokens" makes a token reward; any other or
                            // missing type is an item, with count 1 by default.
                            if ("tokens".equals(str(ro, "type", "item"))) {
                                l.rewards.add(Reward.tokens((int) lng(ro, "amount", 0)));
                            } else {
                                l.rewards.add(Reward.item(str(ro, "id", ""), (int) lng(ro, "count", 1)));
                            }
                        }
                    }
                    d.levels.add(l);
                } catch (RuntimeException ignored) {
                    // entrada de nivel corrupta -> se omite
                }
            }
        }
        // Clamps every value and guarantees one level even when levels was missing or every entry
        // was dropped.
        d.sanitize();
        return d;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("description", description);
        o.addProperty("type", type);
        o.addProperty("enabled", enabled);
        o.addProperty("accentColor", hex(accent));
        o.addProperty("backgroundColor", hex(background));
        o.addProperty("endsAt", endsAt);
        // Daily and level passes write different fields, so values kept for the other type are
        // lost on a round trip.
        if (isDaily()) {
            o.addProperty("claimHours", claimHours);
            o.addProperty("cycle", cycle);
        } else {
            o.addProperty("xpItem", xpItem);
            if (!xpData.isEmpty()) o.addProperty("xpData", xpData);
            o.addProperty("xpPerItem", xpPerItem);
            o.addProperty("baseXp", baseXp);
            o.addProperty("growth", growth);
        }
        JsonArray arr = new JsonArray();
        for (Level l : levels) {
            JsonObject lo = new JsonObject();
            // Per-level xp is written only for level passes and only when set, so 0 falls back to
            // the curve on reload.
            if (!isDaily() && l.xp > 0) lo.addProperty("xp", l.xp);
            JsonArray rs = new JsonArray();
            for (Reward r : l.rewards) {
                JsonObject ro = new JsonObject();
                if (r.tokens()) {
                    ro.addProperty("type", "tokens");
                    ro.addProperty("amount", r.count());
                } else {
                    ro.addProperty("type", "item");
                    ro.addProperty("id", r.item());
                    ro.addProperty("count", r.count());
                }
                rs.add(ro);
            }
            lo.add("rewards", rs);
            arr.add(lo);
        }
        o.add("levels", arr);
        return o;
    }

    public String toJsonString() {
        return new GsonBuilder().create().toJson(toJson());
    }

    public String toPrettyString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(toJson());
    }

    /**
     * Round-trips through JSON, so the copy shares no lists with this object, is sanitized again
     * and keeps only the fields of its type.
     */
    public PassDef copy() {
        return fromJson(id, toJson());
    }

    /** Acota todos los valores a sus limites en-mundo. */
    public void sanitize() {
        // Truncation runs before the blank check, and a blank name falls back to the id.
        if (name.length() > 32) name = name.substring(0, 32);
        if (name.isBlank()) name = id;
        if (description.length() > 80) description = description.substring(0, 80);
        xpPerItem = Math.max(1, Math.min(1_000_000, xpPerItem));
        baseXp = Math.max(1, Math.min(1_000_000_000L, baseXp));
        // NaN is tested first because Math.max and Math.min pass NaN through unchanged.
        growth = Double.isNaN(growth) ? 2.0 : Math.max(1.0, Math.min(10.0, growth));
        claimHours = Math.max(1, Math.min(720, claimHours));
        while (levels.size() > MAX_LEVELS) levels.remove(levels.size() - 1);
        // Callers address levels by 1-based index, so an empty list gets one default level.
        if (levels.isEmpty()) levels.add(new Level());
        for (Level l : levels) {
            // Negative per-level xp becomes 0, which makes xpFor use the curve.
            l.xp = Math.max(0, l.xp);
            while (l.rewards.size() > MAX_REWARDS) l.rewards.remove(l.rewards.size() - 1);
            for (int i = 0; i < l.rewards.size(); i++) {
                Reward r = l.rewards.get(i);
                // Counts are forced into 1..cap, 10,000,000 for tokens and 6,400 for items, so a
                // count of 0 becomes 1.
                int cap = r.tokens() ? 10_000_000 : 64 * 100;
                l.rewards.set(i, r.withCount(Math.max(1, Math.min(cap, r.count()))));
            }
        }
    }

    /** Pase de ejemplo inicial. */
    public static PassDef sample(String id, String type) {
        PassDef d = new PassDef();
        d.id = id;
        d.type = type;
        d.name = DAILY.equals(type) ? "Pase diario" : "Pase de nivel";
        d.description = DAILY.equals(type)
                ? "Entra cada dia y reclama tu recompensa."
                : "Deposita items para subir de nivel.";
        if (DAILY.equals(type)) {
            // One level per token amount gives a seven-day pass; days 3 and 7, at indices 2 and 6,
            // get an extra item.
            int[] tk = { 100, 200, 300, 400, 500, 750, 1000 };
            for (int t : tk) d.add(Reward.tokens(t));
            d.levels.get(2).rewards.add(Reward.item("minecraft:golden_apple", 1));
            d.levels.get(6).rewards.add(Reward.item("minecraft:diamond", 3));
        } else {
            // Ten levels, two of them with a second item reward; each level's XP comes from the
            // default curve.
            d.add(Reward.tokens(100));
            d.add(Reward.item("minecraft:bread", 16));
            d.add(Reward.tokens(150));
            d.add(Reward.item("minecraft:iron_ingot", 16));
            d.add(Reward.tokens(250), Reward.item("minecraft:golden_apple", 2));
            d.add(Reward.tokens(300));
            d.add(Reward.item("minecraft:diamond", 2));
            d.add(Reward.tokens(400));
            d.add(Reward.item("minecraft:emerald", 8));
            d.add(Reward.tokens(1000), Reward.item("minecraft:diamond", 5));
        }
        return d;
    }

    /**
     * Appends one level holding the given rewards in order.
     */
    private void add(Reward... rs) {
        Level l = new Level();
        for (Reward r : rs) l.rewards.add(r);
        levels.add(l);
    }
}
