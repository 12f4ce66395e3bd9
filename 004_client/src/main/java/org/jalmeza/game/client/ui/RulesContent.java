package org.jalmeza.game.client.ui;

import java.util.ArrayList;
import java.util.List;

/** Rules content per game, as translation keys. */
public final class RulesContent {
    public enum Kind { HEADING, PARAGRAPH, BULLET, HAND }

    public record Item(Kind kind, String key, int cat, int[] cards, int active) {}

    private static final int[][] HANDS = {
        {9, 5, 47, 48, 49, 50, 51}, {8, 5,  3,  4,  5,  6,  7},
        {7, 4, 12, 25, 38, 51,  6}, {6, 5, 11, 37, 50,  5, 18},
        {5, 5, 36, 32, 30, 28, 27}, {4, 5, 13,  1, 41, 29, 17},
        {3, 3, 22,  9, 35, 42, 14}, {2, 4, 21,  8, 43,  4, 24},
        {1, 2, 38, 12, 18, 41, 26}, {0, 1, 24,  9, 45, 30,  1},
    };

    private RulesContent() {
    }

    private static Item h(String k) { return new Item(Kind.HEADING, "game.rules.h." + k, 0, null, 0); }
    private static Item p(String k) { return new Item(Kind.PARAGRAPH, "game.rules." + k, 0, null, 0); }
    private static Item b(String k) { return new Item(Kind.BULLET, "game.rules." + k, 0, null, 0); }

    private static void bullets(List<Item> out, String prefix, int n) {
        for (int i = 1; i <= n; i++) out.add(b(prefix + i));
    }

    private static void commonStakes(List<Item> out) {
        out.add(h("bets"));
        out.add(p("common.bets"));
        out.add(b("common.withdraw"));
        out.add(b("common.idle"));
    }

    public static List<Item> forGame(String id, int variant) {
        List<Item> o = new ArrayList<>();
        switch (id) {
            case "poker" -> {
                o.add(h("goal"));
                o.add(p("poker.goal"));
                o.add(h("variant"));
                o.add(p("poker.v" + Math.max(0, Math.min(2, variant))));
                o.add(h("actions"));
                bullets(o, "poker.a", 5);
                o.add(p("poker.blinds"));
                o.add(h("ranking"));
                o.add(p("poker.rank"));
                for (int[] hand : HANDS) {
                    int[] cards = new int[5];
                    System.arraycopy(hand, 2, cards, 0, 5);
                    o.add(new Item(Kind.HAND, "game.poker.hand." + hand[0], hand[0], cards, hand[1]));
                }
                o.add(h("bets"));
                o.add(p("poker.end"));
                o.add(b("poker.idle"));
            }
            case "uno" -> {
                o.add(h("goal"));
                o.add(p("uno.goal"));
                o.add(h("controls"));
                bullets(o, "uno.c", 2);
                o.add(h("cards"));
                bullets(o, "uno.s", 5);
                o.add(p("uno.note"));
                commonStakes(o);
            }
            case "chess" -> {
                o.add(h("goal"));
                o.add(p("chess.goal"));
                o.add(h("controls"));
                bullets(o, "chess.c", 2);
                o.add(h("moves"));
                bullets(o, "chess.m", 6);
                o.add(h("special"));
                bullets(o, "chess.s", 3);
                o.add(h("draws"));
                o.add(p("chess.d1"));
                commonStakes(o);
            }
            case "checkers" -> {
                o.add(h("goal"));
                o.add(p("checkers.goal"));
                o.add(h("controls"));
                bullets(o, "checkers.c", 3);
                o.add(h("tips"));
                bullets(o, "checkers.t", 2);
                o.add(p("checkers.seats"));
                o.add(p("checkers.limit"));
                commonStakes(o);
            }
            default -> {
            }
        }
        return o;
    }
}
