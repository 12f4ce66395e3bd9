/*
 * Builds the ordered list of items that describes a game's rules, each item naming a translation
 * key. Several ids have fixed layouts with known bullet counts. Any other id goes through generic,
 * which probes the loaded language for an optional goal, numbered control, scoring and tip
 * bullets, and an optional note. It then appends the shared betting section when the game type
 * exists and is not solo. Heading keys use the prefix game.rules.h., other text uses game.rules.,
 * and poker hand examples use game.poker.hand. plus the category.
 */
package org.jalmeza.game.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.language.I18n;

import org.jalmeza.game.core.GameType;

/** How to play content per game: headings + paragraphs + bullets as lang keys. */
public final class RulesContent {
    /**
     * Only HAND items carry a category, cards and active count; the helper constructors fill those
     * with 0, null and 0.
     */
    public enum Kind { HEADING, PARAGRAPH, BULLET, HAND }
    /** HAND items carry a poker hand category, five example cards and how many of them are active. */
    public record Item(Kind kind, String key, int cat, int[] cards, int active) {}

    private RulesContent() {}

    private static Item h(String k) { return new Item(Kind.HEADING, "game.rules.h." + k, 0, null, 0); }
    private static Item p(String k) { return new Item(Kind.PARAGRAPH, "game.rules." + k, 0, null, 0); }
    private static Item b(String k) { return new Item(Kind.BULLET, "game.rules." + k, 0, null, 0); }

    /**
     * Adds keys 1 through n without checking they exist. For example, prefix chess.c with n 2
     * yields game.rules.chess.c1 and game.rules.chess.c2.
     */
    private static void bullets(List<Item> out, String prefix, int n) {
        for (int i = 1; i <= n; i++) out.add(b(prefix + i));
    }

    /** Shared betting section. */
    private static void commonStakes(List<Item> out) {
        out.add(h("bets"));
        out.add(p("common.bets"));
        out.add(b("common.withdraw"));
        out.add(b("common.idle"));
    }

    /**
     * Fallback: bullets are discovered from the lang file
     * (cX = controls, sX = scoring, tX = tips, 1..30 contiguous), and
     * non-solo games append the shared betting section.
     */
    private static void generic(List<Item> o, String id) {
        // Optional goal paragraph.
        if (I18n.exists("game.rules." + id + ".goal")) {
            o.add(h("goal")); o.add(p(id + ".goal"));
        }
        numbered(o, id, "c", "controls");
        numbered(o, id, "s", "scoring");
        numbered(o, id, "t", "tips");
        // Optional closing note.
        if (I18n.exists("game.rules." + id + ".note")) {
            o.add(p(id + ".note"));
        }
        // An id unknown to GameType gives null, which skips the betting section.
        GameType t = GameType.byId(id);
        if (t != null && !t.solo) commonStakes(o);
    }

    /** Adds .{letter}1… entries; the heading only when that letter has entries. */
    private static void numbered(List<Item> o, String id, String letter, String heading) {
        // The heading is emitted once, just before the first existing key, so a section with no
        // keys adds nothing.
        boolean first = true;
        for (int i = 1; i <= 30; i++) {
            String key = "game.rules." + id + "." + letter + i;
            // Stops at the first missing number. With c1, c2 and c4 present, only c1 and c2 are
            // shown. At most 30 entries per letter are read.
            if (!I18n.exists(key)) break;
            if (first) { o.add(h(heading)); first = false; }
            o.add(b(id + "." + letter + i));
        }
    }

    public static List<Item> forGame(String id, int variant) {
        List<Item> o = new ArrayList<>();
        switch (id) {
            case "chess" -> {
                o.add(h("goal")); o.add(p("chess.goal"));
                o.add(h("controls")); bullets(o, "chess.c", 2);
                o.add(h("moves")); bullets(o, "chess.m", 6);
                o.add(h("special")); bullets(o, "chess.s", 3);
                o.add(h("draws")); o.add(p("chess.d1"));
                commonStakes(o);
            }
            case "uno" -> {
                o.add(h("goal")); o.add(p("uno.goal"));
                o.add(h("controls")); bullets(o, "uno.c", 2);
                o.add(h("cards")); bullets(o, "uno.s", 5);
                o.add(p("uno.note"));
                commonStakes(o);
            }
            case "checkers" -> {
                o.add(h("goal")); o.add(p("checkers.goal"));
                o.add(h("controls")); bullets(o, "checkers.c", 3);
                o.add(h("tips")); bullets(o, "checkers.t", 2);
                o.add(p("checkers.seats"));
                o.add(p("checkers.limit"));
                commonStakes(o);
            }
            case "poker" -> {
                o.add(h("goal")); o.add(p("poker.goal"));
                // The variant is clamped to 0 through 2, so 5 selects poker.v2 and -1 selects
                // poker.v0.
                o.add(h("variant")); o.add(p("poker.v" + Math.max(0, Math.min(2, variant))));
                o.add(h("actions")); bullets(o, "poker.a", 5);
                o.add(p("poker.blinds"));
                o.add(h("ranking")); o.add(p("poker.rank"));
                // Each row supplies the category for both the key and cat, the active count from
                // index 1, and a copy of the five card ids from index 2 on. For example, row {7,
                // 4, 12, 25, 38, 51, 6} gives game.poker.hand.7, active 4 and cards [12, 25, 38,
                // 51, 6].
                for (int[] hand : HANDS)
                    o.add(new Item(Kind.HAND, "game.poker.hand." + hand[0], hand[0],
                            java.util.Arrays.copyOfRange(hand, 2, hand.length), hand[1]));
                // Poker uses its own end and idle text instead of the shared betting section.
                o.add(h("bets")); o.add(p("poker.end")); o.add(b("poker.idle"));
            }
            case "tetris" -> {
                o.add(h("goal")); o.add(p("tetris.goal"));
                o.add(h("controls")); bullets(o, "tetris.c", 7);
                o.add(h("scoring")); bullets(o, "tetris.s", 3);
                o.add(h("rewards")); o.add(p("tetris.r1")); o.add(p("tetris.r2"));
            }
            case "roulette" -> {
                o.add(h("goal")); o.add(p("roulette.goal"));
                o.add(h("controls")); bullets(o, "roulette.c", 4);
                o.add(h("payouts")); bullets(o, "roulette.p", 4);
                o.add(p("roulette.note"));
            }
            // The variant is ignored for every id handled here.
            default -> generic(o, id);
        }
        // A fresh mutable list is built on every call, so callers can change it without affecting
        // later calls.
        return o;
    }

    /** Example hands: category, active card count, then five card ids. */
    private static final int[][] HANDS = {
        {9, 5, 47, 48, 49, 50, 51},
        {8, 5, 3, 4, 5, 6, 7},
        {7, 4, 12, 25, 38, 51, 6},
        {6, 5, 11, 37, 50, 5, 18},
        {5, 5, 36, 32, 30, 28, 27},
        {4, 5, 13, 1, 41, 29, 17},
        {3, 3, 22, 9, 35, 42, 14},
        {2, 4, 21, 8, 43, 4, 24},
        {1, 2, 38, 12, 18, 41, 26},
        {0, 1, 24, 9, 45, 30, 1},
    };
}
