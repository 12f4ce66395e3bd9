package org.jalmeza.game.core;

import net.minecraft.resources.ResourceLocation;

import org.jalmeza.game.Game;

/**
 * One playable game; {@link #id} is its lowercase key.
 *
 * A game's menu glyph is either {@link #texture}, an icon in the mod's own
 * resources, or, when that is null, the {@link #glyph} text tinted
 * {@link #glyphColor}.
 */
public enum GameType {
    POKER("poker", 3, true, tex("poker"), 190, 270, null, 0, new int[]{2, 3, 4, 5, 6}, 3),
    CHESS("chess", 4, true, tex("chess"), 16, 32, null, 0, new int[]{2}, 1),
    CHECKERS("checkers", 4, true, null, 0, 0, "\u25CF", 0xFF3FA0E8, new int[]{2, 3, 4, 6}, 1),
    ROULETTE("roulette", 0, false, null, 0, 0, "\u25CE", 0xFFD13A3A, new int[]{1}, 1),
    UNO("uno", 3, true, null, 0, 0, "UNO", 0xFFF2B01E, new int[]{2, 3, 4}, 1);

    public final String id;
    /** Number of difficulty levels. */
    public final int difficulties;
    public final boolean available;
    /** Menu texture in the mod's own resources, with the full draw size. */
    public final ResourceLocation texture;
    public final int texW, texH;
    /** Text glyph + tint, used when {@link #texture} is null. */
    public final String glyph;
    public final int glyphColor;
    /** Valid seat counts for the lobby. */
    public final int[] seatOptions;
    /** Number of preset variants. */
    public final int variants;

    GameType(String id, int difficulties, boolean available,
            ResourceLocation texture, int texW, int texH,
            String glyph, int glyphColor, int[] seatOptions, int variants) {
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
    }

    private static ResourceLocation tex(String name) {
        return Game.id("textures/gui/icons/" + name + ".png");
    }

    /** Lookup by id; null when unknown. */
    public static GameType byId(String id) {
        for (GameType t : values()) {
            if (t.id.equals(id)) return t;
        }
        return null;
    }

    /** Whether {@code seats} is a valid player count for this game in the lobby. */
    public boolean validSeats(int seats) {
        for (int s : seatOptions) {
            if (s == seats) return true;
        }
        return false;
    }

    /** Translation key for the display name. */
    public String nameKey() {
        return "game.type." + id;
    }

    /** Translation key for the one-line description. */
    public String descKey() {
        return "game.type." + id + ".desc";
    }

    /** Translation key for a variant's display name. */
    public String variantKey(int v) {
        return "game.variant." + id + "." + v;
    }
}
