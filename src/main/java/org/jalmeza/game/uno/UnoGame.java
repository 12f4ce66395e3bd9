/*
 * Builds and shuffles a deck, deals seven cards to each seat and turns up a starting card. Callers
 * then drive turns through play, draw and pass, and bot suggests a move for a seat. These methods
 * share turn, dir, color, winner and the drawn/drawnCard pair. After a draw that yields a playable
 * card, the same seat must either play exactly that card or pass before anything else is accepted.
 */
package org.jalmeza.game.uno;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * UNO rules engine. Pure logic, no Minecraft dependencies.
 *
 * Cards are ints: (color << 4) | value, colors 0-3 (wild = 4).
 * Values: 0-9 numbers, SKIP, REVERSE, DRAW2, then for color 4 WILD_CARD
 * and WILD4.
 *
 * After drawing, the player may PLAY that card (if legal) or PASS.
 */
public final class UnoGame {
    public static final int WILD = 4, SKIP = 10, REVERSE = 11, DRAW2 = 12, WILD_CARD = 13, WILD4 = 14;
    public static final int PLAY = 0, DRAW = 1, PASS = 2;

    /**
     * For example, card 43 (0x2B) has color 2 and value 11, which is REVERSE.
     */
    public static int color(int card) { return card >> 4; }
    public static int value(int card) { return card & 15; }

    public final int seats;
    public final List<List<Integer>> hands = new ArrayList<>();
    private final ArrayList<Integer> deck = new ArrayList<>();
    private final ArrayList<Integer> discard = new ArrayList<>();
    private final Random rnd;

    /**
     * color is the color to match, which can differ from the top card's color after a wild.
     */
    public int turn = 0, dir = 1, color, winner = -1;
    public int drawnCard = -1;
    public boolean drawn;

    public UnoGame(int seats, Random rnd) {
        this.seats = seats;
        this.rnd = rnd;
        for (int c = 0; c < 4; c++) {
            deck.add(c * 16); // one 0 per color
            // Values 1 to 12 include SKIP, REVERSE and DRAW2, each added twice, so each color has
            // 25 cards.
            for (int v = 1; v <= 12; v++) { deck.add(c * 16 + v); deck.add(c * 16 + v); }
        }
        // Four of each wild (ints 77 and 78) bring the deck to 108 cards.
        for (int i = 0; i < 4; i++) { deck.add(4 * 16 + WILD_CARD); deck.add(4 * 16 + WILD4); }
        Collections.shuffle(deck, rnd);

        for (int s = 0; s < seats; s++) hands.add(new ArrayList<>());
        // Deals round-robin, one card per seat per pass, taken from the end of the list.
        for (int i = 0; i < 7; i++) for (int s = 0; s < seats; s++) hands.get(s).add(deck.remove(deck.size() - 1));

        int first;
        do {
            first = deck.remove(deck.size() - 1);
            // A WILD4 is put back at the bottom of the deck and another card is turned, so the
            // starter is never a WILD4.
            if (value(first) == WILD4) deck.add(0, first);
        } while (value(first) == WILD4);
        discard.add(first);
        // A WILD_CARD starter gets a random color.
        color = color(first) == 4 ? rnd.nextInt(4) : color(first);
    }

    public int top() { return discard.get(discard.size() - 1); }
    public int deckSize() { return deck.size(); }

    public static boolean playable(int card, int topCard, int curColor) {
        if (color(card) == 4 || color(card) == curColor) return true;
        // When the top card is wild, a non-wild card must match the current color, because
        // matching by value does not apply.
        if (color(topCard) == 4) return false;
        return value(card) == value(topCard);
    }

    public boolean canPlay(int card) { return playable(card, top(), color); }

    // wraps around in either direction
    private int nextSeat() { return ((turn + dir) % seats + seats) % seats; }

    /**
     * nextSeat wraps both ways, e.g. with 3 seats, turn 0 and dir -1 it gives ((-1 % 3) + 3) % 3 =
     * 2.
     */
    private void advance() { turn = nextSeat(); }

    private int drawCard() {
        // Refills the deck from the discard pile except the top card; if the discard pile holds
        // only that card, -1 is returned.
        if (deck.isEmpty() && discard.size() > 1) {
            int keep = discard.remove(discard.size() - 1);
            deck.addAll(discard);
            discard.clear();
            discard.add(keep);
            Collections.shuffle(deck, rnd);
        }
        return deck.isEmpty() ? -1 : deck.remove(deck.size() - 1);
    }

    private void drawN(int seat, int n) {
        // If no cards are left, the seat gets fewer than n.
        for (int i = 0; i < n; i++) { int c = drawCard(); if (c >= 0) hands.get(seat).add(c); }
    }

    private int commonColor(List<Integer> hand) {
        int[] cnt = new int[4];
        for (int c : hand) if (color(c) < 4) cnt[color(c)]++;
        int best = 0, bc = -1;
        for (int i = 0; i < 4; i++) if (cnt[i] > bc) { bc = cnt[i]; best = i; }
        // Strict > means ties go to the lowest color index; a hand with no colored cards gets a
        // random color.
        return bc <= 0 ? rnd.nextInt(4) : best;
    }

    /** Plays a card from the seat's hand. chosenColor is used only for wilds. */
    public boolean play(int seat, int card, int chosenColor) {
        if (winner >= 0 || seat != turn) return false;
        List<Integer> hand = hands.get(seat);
        int idx = hand.indexOf(card);
        if (idx < 0) return false;
        // After a draw, only the drawn card may be played.
        if (drawn && card != drawnCard) return false;
        if (!canPlay(card)) return false;
        hand.remove(idx);
        discard.add(card);
        drawn = false;
        drawnCard = -1;

        int c = color(card), v = value(card);
        // A wild played with a color outside 0 to 3 takes the most common color of the remaining
        // hand.
        this.color = c < 4 ? c : (chosenColor >= 0 && chosenColor < 4 ? chosenColor : commonColor(hand));

        // The win is checked before card effects, so a final DRAW2 does not make the next seat
        // draw.
        if (hand.isEmpty()) { winner = seat; return true; }
        // Each of SKIP, DRAW2 and WILD4 moves past the next seat. With two seats, REVERSE flips
        // dir without advancing, so the same player goes again.
        if (v == SKIP) { advance(); advance(); }
        else if (v == REVERSE) { dir = -dir; if (seats > 2) advance(); }
        else if (v == DRAW2) { drawN(nextSeat(), 2); advance(); advance(); }
        else if (v == WILD4) { drawN(nextSeat(), 4); advance(); advance(); }
        else advance();
        return true;
    }

    /** Draws one card; if it's playable the player may PLAY or PASS. */
    public boolean draw(int seat) {
        if (winner >= 0 || seat != turn || drawn) return false;
        int c = drawCard();
        // This happens only when both the deck and the reshuffle pile are exhausted.
        if (c < 0) { advance(); return true; } // nothing left to draw: turn passes
        hands.get(seat).add(c);
        // A playable drawn card keeps the turn, and further draws are refused until play or pass.
        if (canPlay(c)) { drawn = true; drawnCard = c; }
        else advance();
        return true;
    }

    public boolean pass(int seat) {
        if (winner >= 0 || seat != turn || !drawn) return false;
        drawn = false;
        drawnCard = -1;
        advance();
        return true;
    }

    /**
     * Bot turn at the given level (0 = random legal card, 1 = prefers colored
     * and higher number cards, 2+ = also holds wilds and attacks a next player
     * who is close to winning). Returns {kind, card, chosenColor}; kind is
     * PLAY or DRAW.
     */
    public int[] bot(int seat, int level) {
        List<Integer> hand = hands.get(seat);
        // A bot that has just drawn always plays the drawn card.
        if (drawn) return new int[]{PLAY, drawnCard, commonColor(hand)};

        List<Integer> legal = new ArrayList<>();
        for (int c : hand) if (canPlay(c)) legal.add(c);
        if (legal.isEmpty()) return new int[]{DRAW, 0, 0};

        int pick = legal.get(rnd.nextInt(legal.size()));
        if (level >= 1) {
            int nextCards = hands.get(nextSeat()).size();
            double best = -1e9;
            for (int c : legal) {
                int v = value(c);
                // Each score starts with random noise in [0, 1). The +5 for non-wild cards then
                // outweighs that noise, so colored cards win unless other terms intervene.
                double score = rnd.nextDouble();
                boolean wild = color(c) == 4, action = v >= SKIP && !wild;
                if (!wild) score += 5.0;
                if (level == 1) {
                    // At level 1, a 9 gets +1.8, and action cards get nothing extra.
                    score += v <= 9 ? v * 0.2 : 0;
                } else {
                    if (hand.size() > 3 && wild) score -= 6.0;            // hoard wilds
                    // When the next seat holds two or fewer cards, these attack cards get +8,
                    // which can outweigh the penalty for holding wilds.
                    if (nextCards <= 2 && (v == DRAW2 || v == WILD4 || v == SKIP)) score += 8.0;
                    if (action && hand.size() > 2) score += 1.5;
                    int same = 0;
                    for (int o : hand) if (o != c && color(o) == color(c)) same++;
                    score += same * 0.3;                                  // dump into matching colors
                }
                if (score > best) { best = score; pick = c; }
            }
        }
        // The color choice counts the whole hand, including the picked card, and only matters when
        // the pick is wild.
        return new int[]{PLAY, pick, commonColor(hand)};
    }
}
