/*
 * Keeps the full state of one round of double-six dominoes. The constructor shuffles the 28 tiles
 * with the given Random, deals seven to each seat, puts the rest in the boneyard and lays the
 * opening tile as the first chain entry. Seats then act through play, draw and pass. Each of these
 * checks the turn and the chain ends before it changes hands, chain or counters, so a false return
 * leaves the state as it was. Draws and passes also record which end pips a seat lacked, and bot
 * scores its legal plays against that record and against the seat's remaining hand.
 */
package org.jalmeza.game.domino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Pure rules and state of classic double-six dominoes for {@code seats}
 * players.
 *
 * <p>Tiles are encoded 0..27 as pips {@code (lo, hi)} with {@code lo<=hi}.
 * A {@code spec} is 0 (LEFT) or 1 (RIGHT): the chain end the tile is
 * played onto.
 *
 * <p>The class also owns a small bot that picks moves through the same
 * validation as any other move.
 */
public final class DominoGame {

    /**
     * Move kinds, used as the first element of the arrays that bot returns.
     */
    public static final int PLAY = 0;
    public static final int DRAW = 1;
    public static final int PASS = 2;

    /**
     * Values of spec. play rejects any other value, while end treats every value other than LEFT
     * as the right end.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * LO and HI are filled once below, so that a tile index maps to its pips. The nested loop runs
     * a from 0 to 6 and b from a upward, which makes 0-0 tile 0, 0-1 tile 1 and 6-6 tile 27,
     * exactly 28 entries.
     */
    public static final int TILES = 28;
    private static final int[] LO = new int[TILES];
    private static final int[] HI = new int[TILES];

    static {
        int t = 0;
        for (int a = 0; a <= 6; a++)
            for (int b = a; b <= 6; b++) {
                LO[t] = a;
                HI[t] = b;
                t++;
            }
    }

    public static int lo(int tile) {
        return LO[tile];
    }

    public static int hi(int tile) {
        return HI[tile];
    }

    public static boolean isDouble(int tile) {
        return LO[tile] == HI[tile];
    }

    public static int pips(int tile) {
        return LO[tile] + HI[tile];
    }

    /**
     * True when either half shows pip; a double matches only its one value.
     */
    public static boolean has(int tile, int pip) {
        return LO[tile] == pip || HI[tile] == pip;
    }

    /** the other half of {@code tile} once {@code pip} is matched */
    private static int other(int tile, int pip) {
        // For a double both halves equal pip, so the result is pip itself: other(6-6, 6) is 6,
        // while 2-5 with pip 5 gives 2.
        return LO[tile] == pip ? HI[tile] : LO[tile];
    }

    public final int seats;
    /**
     * One list per seat of boxed tile indices. Removals use Integer.valueOf so that the tile
     * value, not a list position, is removed.
     */
    public final List<List<Integer>> hands = new ArrayList<>();
    /**
     * Undealt tiles in shuffled order; draw takes from the end of the list.
     */
    public final List<Integer> boneyard = new ArrayList<>();
    /** chain as ordered pip sequence: chain.get(k) = {tile, leftPip, rightPip} */
    public final List<int[]> chain = new ArrayList<>();
    /** per seat, pips it could not play on (recorded on draw or pass) */
    public final boolean[][] missing;
    /** per seat, whether it passed since its last play */
    public final boolean[] passed;
    /**
     * Seat allowed to act next. play and pass advance it; draw leaves it unchanged.
     */
    public int turn;
    public int winner = -1;
    /**
     * Any play resets this to 0, and pass ends the round once it reaches seats.
     */
    public int passes; // consecutive passes while blocked
    /**
     * Holds the opening tile, then each tile played; draws and passes leave it unchanged.
     */
    public int lastTile = -1;
    public boolean over;
    public boolean blocked;
    private final Random rnd;

    /**
     * Deal a fresh round. {@code rnd} drives both the deal shuffle and bot
     * choices.
     *
     * <p>The opening tile is the highest dealt double, else the heaviest
     * single; the seat after its holder moves first.
     */
    public DominoGame(int seats, Random rnd) {
        this.seats = seats;
        this.rnd = rnd;
        // Indexed by seat and then by pip 0..6.
        missing = new boolean[seats][7];
        passed = new boolean[seats];
        List<Integer> deck = new ArrayList<>();
        for (int t = 0; t < TILES; t++) deck.add(t);
        Collections.shuffle(deck, rnd);
        for (int s = 0; s < seats; s++) hands.add(new ArrayList<>());
        // Deals round-robin from the end of the shuffled deck, seven tiles per seat. With 4 seats
        // all 28 tiles are dealt and the boneyard starts empty; with 2 seats 14 tiles remain.
        for (int i = 0; i < 7; i++)
            for (int s = 0; s < seats; s++) hands.get(s).add(deck.remove(deck.size() - 1));
        boneyard.addAll(deck);
        // opening lead: highest dealt double, else heaviest single
        int starter = -1, opening = -1, best = -1;
        for (int s = 0; s < seats; s++)
            for (int t : hands.get(s)) {
                // Every dealt tile gets a score, and the strictly highest one across all hands
                // becomes the opening; on a tie the first one found is kept. Doubles score 200
                // plus their pip, above any single, and other tiles score ten times the pip sum
                // plus the larger half, so 3-5 scores 85 and the top single, 5-6, 116.
                int score = isDouble(t) ? 200 + LO[t] : pips(t) * 10 + Math.max(LO[t], HI[t]);
                if (score > best) {
                    best = score;
                    starter = s;
                    opening = t;
                }
            }
        // The opening tile leaves its holder's hand and becomes the whole chain, low half on the
        // left, so both ends exist before any move.
        hands.get(starter).remove(Integer.valueOf(opening));
        chain.add(new int[] { opening, LO[opening], HI[opening] });
        lastTile = opening;
        // The holder of the opening tile does not move first; the next seat does.
        turn = (starter + 1) % seats;
    }

    public int endLeft() {
        return chain.get(0)[1];
    }

    public int endRight() {
        return chain.get(chain.size() - 1)[2];
    }

    public int end(int spec) {
        return spec == LEFT ? endLeft() : endRight();
    }

    public boolean canPlayTileAt(int tile, int spec) {
        return has(tile, end(spec));
    }

    /**
     * draw and pass are accepted only when this is false, and bot uses it to choose between
     * playing and drawing or passing.
     */
    public boolean canPlayAny(int seat) {
        for (int t : hands.get(seat)) if (has(t, endLeft()) || has(t, endRight())) return true;
        return false;
    }

    /**
     * Used when a blocked round is settled by the lowest total.
     */
    public int handPips(int seat) {
        int n = 0;
        for (int t : hands.get(seat)) n += pips(t);
        return n;
    }

    private void advance() {
        turn = (turn + 1) % seats;
    }

    /** Play {@code tile} from the seat's hand onto the given chain end.
     *  Emptying the hand wins the round. */
    public boolean play(int seat, int tile, int spec) {
        // Checks run before any change, so a rejected move alters nothing.
        if (over || seat != turn || (spec != LEFT && spec != RIGHT)) return false;
        if (!hands.get(seat).contains(tile) || !canPlayTileAt(tile, spec)) return false;
        hands.get(seat).remove(Integer.valueOf(tile));
        // Each chain entry stores its pips in left-to-right order. A tile added on the left
        // therefore has the matched pip e on its right, and its free half o becomes the new left
        // end. With a left end of 4, tile 2-4 gives the entry {tile, 2, 4} and a new left end of
        // 2.
        if (spec == LEFT) {
            int e = endLeft(), o = other(tile, e);
            chain.add(0, new int[] { tile, o, e });
        } else {
            int e = endRight(), o = other(tile, e);
            chain.add(new int[] { tile, e, o });
        }
        lastTile = tile;
        // Any play breaks a run of passes, so passes counts only back-to-back passes.
        passes = 0;
        passed[seat] = false;
        // An emptied hand ends the round at once, without advancing the turn.
        if (hands.get(seat).isEmpty()) {
            over = true;
            winner = seat;
            return true;
        }
        advance();
        return true;
    }

    /** Draw one from the boneyard (only legal when no tile fits either end
     *  and the boneyard is non-empty). Records both ends as missing for
     *  this seat; the turn does not advance. */
    public boolean draw(int seat) {
        // The seat keeps the turn after drawing, so it can play the drawn tile or draw again.
        if (over || seat != turn || boneyard.isEmpty() || canPlayAny(seat)) return false;
        // Both ends are marked before the tile is taken, because they are the pips this seat just
        // showed it cannot match.
        markMissing(seat);
        hands.get(seat).add(boneyard.remove(boneyard.size() - 1));
        return true;
    }

    /** Pass a blocked turn (no tile fits and the boneyard is empty). When
     *  every seat passes back-to-back the round is blocked and the lowest
     *  hand pip sum wins; a tie for the lowest leaves no winner.
     *  Returns true if the pass was accepted. */
    public boolean pass(int seat) {
        if (over || seat != turn || !boneyard.isEmpty() || canPlayAny(seat)) return false;
        markMissing(seat);
        passed[seat] = true;
        passes++;
        // With 3 seats, three passes in a row end the round. Since any play resets passes, this
        // means the whole table could not move.
        if (passes >= seats) {
            over = true;
            blocked = true;
            int best = Integer.MAX_VALUE;
            winner = -1;
            // Walks the seats in order while tracking the lowest sum. An equal sum clears winner,
            // and a later strictly lower sum sets it again. Sums 10, 10, 8 give winner 2, while 8,
            // 10, 8 give -1.
            for (int s = 0; s < seats; s++) {
                int p = handPips(s);
                if (p < best) {
                    best = p;
                    winner = s;
                } else if (p == best) winner = -1; // tie: no winner
            }
            return true;
        }
        advance();
        return true;
    }

    /**
     * Marks both current end pips for this seat, then bot reads them when it scores moves.
     */
    private void markMissing(int seat) {
        missing[seat][endLeft()] = true;
        missing[seat][endRight()] = true;
    }

    /**
     * Bot move for the given seat. difficulty: 0 Easy (random legal play),
     * 1 Medium (prefer heavy tiles and doubles), 2+ Hard (also keep pip
     * variety in hand, ends the hand can still follow, and ends other seats
     * are known to miss), with small tie-breaking noise from {@code rnd}.
     * Returns {PLAY, tile, spec} or a single {DRAW} / {PASS}.
     */
    public int[] bot(int seat, int difficulty) {
        // With nothing playable, the bot answers DRAW while tiles remain and PASS otherwise,
        // matching the preconditions of draw and pass.
        if (!canPlayAny(seat)) return !boneyard.isEmpty() ? new int[] { DRAW } : new int[] { PASS };
        // A tile that fits both ends is listed twice, once for each end.
        List<int[]> legal = new ArrayList<>(); // {PLAY, tile, spec}
        for (int t : hands.get(seat)) {
            if (canPlayTileAt(t, LEFT)) legal.add(new int[] { PLAY, t, LEFT });
            if (canPlayTileAt(t, RIGHT)) legal.add(new int[] { PLAY, t, RIGHT });
        }
        // Easy picks uniformly among the legal entries.
        if (difficulty <= 0) return legal.get(rnd.nextInt(legal.size()));
        int[] best = null;
        double bestS = -1e9;
        for (int[] m : legal) {
            // The noise is below 0.01, so it only separates near-equal scores; otherwise the first
            // strictly higher score wins.
            double sc = score(seat, m[1], m[2], difficulty) + rnd.nextDouble() * 0.01;
            if (sc > bestS) {
                bestS = sc;
                best = m;
            }
        }
        return best;
    }

    private double score(int seat, int tile, int spec, int difficulty) {
        // The base is the pip sum plus 4 for a double, so 6-6 scores 16 and 5-6 scores 11.
        double s = pips(tile) + (isDouble(tile) ? 4 : 0);
        if (difficulty < 2) return s; // medium: dump heavy tiles, no lookahead
        // Works out the ends after the move: the played end takes the free half o, and the other
        // end stays as it is.
        int e = end(spec), o = other(tile, e);
        int newL = spec == LEFT ? o : endLeft();
        int newR = spec == RIGHT ? o : endRight();
        // flexibility: which pips the remaining hand still covers, and how often
        boolean[] kept = new boolean[7];
        int[] cnt = new int[7];
        // Looks at the hand as it would be without the played tile; a double adds only one count
        // to cnt.
        for (int t : hands.get(seat)) {
            if (t == tile) continue;
            kept[LO[t]] = true;
            kept[HI[t]] = true;
            cnt[LO[t]]++;
            if (HI[t] != LO[t]) cnt[HI[t]]++;
        }
        int variety = 0;
        for (int p = 0; p < 7; p++) if (kept[p]) variety++;
        // Each distinct pip still held adds 1.5.
        s += variety * 1.5;
        // favour ends we can follow and ends other seats are known to miss
        for (int end : new int[] { newL, newR }) {
            s += cnt[end] * 1.2; // more of our tiles match the new end
            for (int x = 0; x < seats; x++) if (x != seat && missing[x][end]) s += 3.0;
        }
        return s;
    }
}
