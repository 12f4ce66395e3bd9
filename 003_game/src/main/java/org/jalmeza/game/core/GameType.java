package org.jalmeza.game.core;

import net.minecraft.resources.ResourceLocation;

import org.jalmeza.game.Game;

/**
 * Each constant lists id, difficulty count, availability, icon texture with its pixel size, glyph
 * and ARGB colour used when texture is null, allowed seat counts, variant count and the solo flag.
 */
public enum GameType {

    POKER("poker", 3, true, tex("poker"), 190, 270, null, 0, new int[]{2,3,4,5,6}, 3, false),
    CHESS("chess", 4, true, tex("chess"), 16, 32, null, 0, new int[]{2}, 1, false),
    /**
     * No texture here, so texW and texH stay 0 and the "●" glyph in this colour is the icon
     * instead.
     */
    CHECKERS("checkers", 4, true, null, 0, 0, "●", 0xFF3FA0E8, new int[]{2,3,4,6}, 1, false),
    ROULETTE("roulette", 0, true, tex("roulette"), 24, 24, null, 0, new int[]{1}, 1, true),
    UNO("uno", 3, true, null, 0, 0, "UNO", 0xFFF2B01E, new int[]{2,3,4}, 1, false),
    TETRIS("tetris", 0, true, tex("tetris"), 24, 24, null, 0, new int[]{1}, 1, true);

    public final String id;          // lang key suffix
    public final int difficulties;
    public final boolean available;
    public final ResourceLocation texture;
    public final int texW, texH;
    public final String glyph;       // fallback icon glyph when no texture
    public final int glyphColor;
    /**
     * Shared array, not copied; writing into it changes the allowed seats for every caller.
     */
    public final int[] seatOptions;  // allowed player counts
    public final int variants;       // number of game variants
    public final boolean solo;       // true = single-player solo minigame (not a table game)

    GameType(String id, int difficulties, boolean available, ResourceLocation texture,
             int texW, int texH, String glyph, int glyphColor, int[] seatOptions,
             int variants, boolean solo) {
        this.id = id;
        this.difficulties = difficulties;
        this.available = available;
        this.texture = texture;
        this.texW = texW;
        this.texH = texH;
        this.glyph = glyph;
        this.glyphColor = glyphColor;
        this.seatOptions = seatOptions;
        this.variants = variants;
        this.solo = solo;
    }

    private static ResourceLocation tex(String name) {
        return Game.id("textures/gui/icons/" + name + ".png");
    }

    /**
     * Linear scan over the six constants; returns null for an unknown id, so callers must check
     * before use.
     */
    public static GameType byId(String id) {
        for (GameType t : values()) if (t.id.equals(id)) return t;
        return null;
    }

    /**
     * Exact membership test, e.g. POKER accepts 2 to 6 but CHESS only 2.
     */
    public boolean validSeats(int seats) {
        for (int s : seatOptions) if (s == seats) return true;
        return false;
    }

    public String nameKey() {
        return "game.type." + id;
    }

    public String descKey() {
        return "game.type." + id + ".desc";
    }

    /**
     * Builds e.g. "game.variant.poker.2"; v is not checked against variants.
     */
    public String variantKey(int v) {
        return "game.variant." + id + "." + v;
    }
}
