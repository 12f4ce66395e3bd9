/*
 * Enumerates every game the platform offers, with each constant carrying its menu category, id,
 * difficulty count, icon texture or text glyph, valid seat counts, variant count and solo flag.
 * byId() resolves stored ids and in() collects a category's games. The id is also the key in the
 * config's enabledGames map and the stem of every translation key. Constant order matters:
 * GameConfig.sync() encodes enablement by ordinal, so reordering or inserting constants changes
 * what each bit means.
 */
package org.jalmeza.game.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.jalmeza.game.Game;

/**
 * El catalogo de juegos de la plataforma con los metadatos de cada uno:
 * categoria, icono o glifo, numero de dificultades, asientos validos,
 * variantes y si es de un solo jugador.
 */
public enum GameType {
    POKER(Category.GAMBLING, "poker", 3, true, tex("poker"), 190, 270, null, 0, new int[]{2, 3, 4, 5, 6}, 3, false),
    CHESS(Category.MINIGAMES, "chess", 4, true, tex("chess"), 16, 32, null, 0, new int[]{2}, 1, false),
    CHECKERS(Category.MINIGAMES, "checkers", 4, true, null, 0, 0, "●", 0xFF3FA0E8, new int[]{2, 3, 4, 6}, 1, false),
    ROULETTE(Category.GAMBLING, "roulette", 0, true, tex("roulette"), 24, 24, null, 0, new int[]{1}, 1, true),
    UNO(Category.MINIGAMES, "uno", 3, true, null, 0, 0, "UNO", 0xFFF2B01E, new int[]{2, 3, 4}, 1, false),
    TETRIS(Category.MINIGAMES, "tetris", 0, true, tex("tetris"), 24, 24, null, 0, new int[]{1}, 1, true),
    BLACKJACK(Category.GAMBLING, "blackjack", 0, true, null, 0, 0, null, 0, new int[]{1}, 1, true),
    MINESWEEPER(Category.MINIGAMES, "minesweeper", 0, true, null, 0, 0, null, 0, new int[]{1}, 1, true),
    DOMINO(Category.MINIGAMES, "domino", 3, true, null, 0, 0, null, 0, new int[]{2, 3, 4}, 1, false),
    GALAGA(Category.MINIGAMES, "galaga", 0, true, null, 0, 0, null, 0, new int[]{1}, 1, true),
    PONG(Category.MINIGAMES, "pong", 3, true, null, 0, 0, null, 0, new int[]{2}, 4, false);

    /** Categoria del selector: engloba varios juegos bajo un mismo grupo del menu. */
    public enum Category {
        GAMBLING("gambling"),
        MINIGAMES("minigames");

        public final String id;
        Category(String id) { this.id = id; }
        /**
         * For example, GAMBLING gives game.category.gambling and game.category.gambling.desc.
         */
        public String nameKey() { return "game.category." + id; }
        public String descKey() { return "game.category." + id + ".desc"; }
    }

    public final Category category;
    public final String id;
    public final int difficulties;
    public final boolean available;
    /** Icono del juego; null si se pinta un glifo. */
    public final ResourceLocation texture;
    /** Tamaño de la textura (0 si no hay textura). */
    public final int texW;
    public final int texH;
    /** Sin textura: texto que se pinta en su lugar (null si no hay). */
    public final String glyph;
    /**
     * Used only together with glyph; 0 when there is none.
     */
    public final int glyphColor;
    /** Numeros de seats validos. */
    public final int[] seatOptions;
    /** Numero de modos de juego. */
    public final int variants;
    /** Solo un jugador humano. */
    public final boolean solo;

    GameType(Category category, String id, int difficulties, boolean available, ResourceLocation texture, int texW, int texH, String glyph, int glyphColor, int[] seatOptions, int variants, boolean solo) {
        this.category = category;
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

    /**
     * Icons live under textures/gui/icons/<name>.png, in the namespace that Game.id() supplies.
     */
    private static ResourceLocation tex(String name) {
        return Game.id("textures/gui/icons/" + name + ".png");
    }

    /**
     * Linear search by id rather than by constant name; returns null for an unknown id instead of
     * throwing as valueOf() would, so callers must handle null.
     */
    public static GameType byId(String id) {
        for (GameType t : values()) if (t.id.equals(id)) return t;
        return null;
    }

    /**
     * Returns a new list in declaration order on every call.
     */
    public static List<GameType> in(Category c) {
        List<GameType> out = new ArrayList<>();
        for (GameType t : values()) if (t.category == c) out.add(t);
        return out;
    }

    /** Los arcade (Tetris, Buscaminas, Galaga) no admiten apuestas. */
    public boolean hasBet() {
        // Identity checks against the three arcade constants; every other game takes bets,
        // including the solo ROULETTE and BLACKJACK.
        return this != TETRIS && this != MINESWEEPER && this != GALAGA;
    }

    public boolean validSeats(int seats) {
        // Exact match only: CHECKERS accepts 2, 3, 4 or 6 seats, so validSeats(5) returns false.
        for (int s : seatOptions) if (s == seats) return true;
        return false;
    }

    /** Clave de traduccion del nombre del juego. */
    public String nameKey() {
        return "game.type." + id;
    }

    /** Clave de traduccion de la descripcion del juego. */
    public String descKey() {
        return "game.type." + id + ".desc";
    }

    /** Clave de traduccion del nombre de una variante concreta. */
    public String variantKey(int v) {
        // Appends the index unchanged: POKER with v = 2 gives game.variant.poker.2.
        return "game.variant." + id + "." + v;
    }
}
