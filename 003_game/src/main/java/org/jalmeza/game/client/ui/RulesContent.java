package org.jalmeza.game.client.ui;

import java.util.ArrayList;
import java.util.List;

/** Per-game, data-driven rules text. Content is inert—no GUI imports—so it is easy to extend: add a case or extend a game's list and it appears in the overlay. */
public final class RulesContent {
    /** Structural kind of one body entry; the panel maps each to a text style. */
    public enum Kind { HEADING, PARAGRAPH, BULLET, HAND }

    /**
     * One body entry. {@code key} is a translation key ({@code game.rules.*}, or {@code game.poker.hand.*} for hands); {@code cat}/{@code cards}/{@code active} are only used by {@link Kind#HAND} (a poker hand diagram).
     */
    public record Item(Kind kind, String key, int cat, int[] cards, int active) {}

    // Poker hand diagrams: {cat, active card count, c1, c2, c3, c4, c5}.
    private static final int[][] HANDS = {
        {9, 5, 47, 48, 49, 50, 51},   // Royal Flush
        {8, 5, 3, 4, 5, 6, 7},        // Straight Flush
        {7, 4, 12, 25, 38, 51, 6},    // Four of a Kind
        {6, 5, 11, 37, 50, 5, 18},    // Full House
        {5, 5, 36, 32, 30, 28, 27},   // Flush
        {4, 5, 13, 1, 41, 29, 17},    // Straight
        {3, 3, 22, 9, 35, 42, 14},    // Three of a Kind
        {2, 4, 21, 8, 43, 4, 24},     // Two Pair
        {1, 2, 38, 12, 18, 41, 26},   // One Pair
        {0, 1, 24, 9, 45, 30, 1},     // High Card
    };

    private RulesContent() {}

    /**
     * Headings live under game.rules.h.*, while paragraphs and bullets share game.rules.*.
     */
    private static Item h(String k) { return new Item(Kind.HEADING, "game.rules.h." + k, 0, null, 0); }
    private static Item p(String k) { return new Item(Kind.PARAGRAPH, "game.rules." + k, 0, null, 0); }
    private static Item b(String k) { return new Item(Kind.BULLET, "game.rules." + k, 0, null, 0); }
    private static void bullets(List<Item> out, String prefix, int n) {
        // Bullet keys are numbered from 1, so prefix "chess.c" with n 2 yields chess.c1 and
        // chess.c2; translations must exist for each number.
        for (int i = 1; i <= n; i++) out.add(b(prefix + i));
    }
    private static void commonStakes(List<Item> out) {
        out.add(h("bets"));
        out.add(p("common.bets"));
        out.add(b("common.withdraw"));
        out.add(b("common.idle"));
    }

    /** The rules for {@code id}; {@code variant} selects the poker betting mode (clamped to 0..2). Unknown ids yield an empty list. */
    public static List<Item> forGame(String id, int variant) {
        List<Item> o = new ArrayList<>();
        // A null id throws here; the screen only asks once rulesGame() is non-null.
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
                // Variants outside 0..2 are clamped, so 5 shows the v2 text and -1 the v0 text.
                o.add(h("variant")); o.add(p("poker.v" + Math.max(0, Math.min(2, variant))));
                o.add(h("actions")); bullets(o, "poker.a", 5);
                o.add(p("poker.blinds"));
                o.add(h("ranking")); o.add(p("poker.rank"));
                for (int[] hand : HANDS) {
                    int[] cards = new int[5];
                    // Each row is category, active count, then five cards; the cards start at
                    // index 2 and the hand's key comes from the category.
                    System.arraycopy(hand, 2, cards, 0, 5);
                    o.add(new Item(Kind.HAND, "game.poker.hand." + hand[0], hand[0], cards, hand[1]));
                }
                o.add(h("bets")); o.add(p("poker.end"));
                o.add(b("poker.idle"));
            }
            // Tetris and roulette end without commonStakes, and poker adds its own bets section,
            // so only chess, uno and checkers share the common stakes text.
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
            default -> { }
        }
        return o;
    }
}
