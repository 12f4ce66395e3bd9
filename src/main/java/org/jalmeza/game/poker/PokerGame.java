/*
 * Holds the whole table state for one game, deals hands, posts escalating blinds, checks each
 * betting action, moves through the streets or the draw phase, and settles the main and side pots
 * at showdown. A caller runs startHand, then feeds act while phase is BETTING and drawCards while
 * it is DRAW, until phase returns to HAND_OVER. Every step shares the deck, currentBet, minRaise
 * and toAct, and the per-seat bet and total fields that potTotal and the side-pot split read.
 * refundHand aborts a hand by giving each seat back its total.
 */
package org.jalmeza.game.poker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * Rules engine for Texas hold'em, Omaha, and 5-card draw.
 */
public final class PokerGame {

    /**
     * These equal the PokerEval codes, so variant can be passed straight to PokerEval.best.
     */
    public static final int HOLDEM = PokerEval.HOLDEM;
    public static final int OMAHA = PokerEval.OMAHA;
    public static final int DRAW = PokerEval.DRAW;

    /**
     * act only works in BETTING and drawCards only in DRAW; HAND_OVER lasts until the next
     * startHand.
     */
    public enum Phase {BETTING, DRAW, HAND_OVER}

    public static final class Seat {
        /**
         * chips is the stack not yet in the pot, bet is what was paid this street (endStreet
         * resets it), and total is what was paid this hand, which feeds potTotal and the side-pot
         * levels.
         */
        public long chips, bet, total;
        public boolean folded = true; // out of hand until dealt in
        /**
         * allIn is set whenever a payment empties the stack; acted is cleared for the other live
         * seats when someone raises.
         */
        public boolean allIn, acted, drawn, revealed;
        public final ArrayList<Integer> hole = new ArrayList<>();
        /** last action label for UI: check/call/raise/allin/fold/draw(n) */
        public String last = "";
    }

    public final int variant;
    public final int n;
    public final Seat[] seats;
    public final int[] board = new int[5];
    public int boardCount;
    public int dealer = -1;
    public int street;     // hold'em: 0..3 preflop,flop,turn,river; draw: 0 first betting,1 draw,2 second betting
    public int toAct = -1;
    public int handNo;
    public Phase phase = Phase.HAND_OVER;
    /**
     * minRaise is the smallest legal raise increment; it resets to bb at each street.
     */
    public long currentBet, minRaise;
    public long sb, bb;
    public boolean showdown;
    /** awards this hand: [seat, amount, scoreCategory or -1 if uncontested] */
    public final List<long[]> awards = new ArrayList<>();
    /** per seat, the five cards of the best hand shown at showdown (null when not shown) and its category 0-9 */
    public final int[][] bestCards;
    /**
     * Reset to -1 by startHand and filled only for seats that reach showdown.
     */
    public final int[] handCat;

    private final long baseSb;
    private final Random rnd;
    /**
     * Cards left to deal, taken from the end of the list.
     */
    private final ArrayList<Integer> deck = new ArrayList<>();

    public PokerGame(int variant, int n, long buyIn, Random rnd) {
        this.variant = variant;
        this.n = n;
        this.rnd = rnd;
        seats = new Seat[n];
        bestCards = new int[n][];
        handCat = new int[n];
        for (int i = 0; i < n; i++) {
            seats[i] = new Seat();
            seats[i].chips = buyIn;
        }
        // Example: a buy-in of 1000 gives sb 20 and bb 40; any buy-in below 50 still gives sb 1.
        baseSb = Math.max(1, buyIn / 50);
        sb = baseSb;
        bb = baseSb * 2;
    }

    // ---- queries --------------------------------------------------------

    public long potTotal() {
        // Sums per-hand totals, so it includes bets of the current street; it is 0 once finishHand
        // has run.
        long p = 0;
        for (Seat s : seats) {
            p += s.total;
        }
        return p;
    }

    public long toCall(int seat) {
        // Clamped at 0 so a seat that has already put in more than currentBet never owes a
        // negative amount.
        return Math.max(0, currentBet - seats[seat].bet);
    }

    public long minRaiseTo() {
        return currentBet + minRaise;
    }

    public long maxTo(int seat) {
        // The bet level the seat reaches by pushing its whole stack.
        return seats[seat].bet + seats[seat].chips;
    }

    public int activeCount() {
        // Counts seats with chips, folded or not, so a seat busted to zero drops out of the
        // heads-up blind rule and of gameOver.
        int c = 0;
        for (Seat s : seats) {
            if (s.chips > 0) {
                c++;
            }
        }
        return c;
    }

    public boolean gameOver() {
        return activeCount() <= 1;
    }

    public int[] boardCards() {
        int[] b = new int[boardCount];
        System.arraycopy(board, 0, b, 0, boardCount);
        return b;
    }

    public int[] holeCards(int seat) {
        return seats[seat].hole.stream().mapToInt(Integer::intValue).toArray();
    }

    // ---- internals ------------------------------------------------------

    private int alive() {
        int c = 0;
        for (Seat s : seats) {
            if (!s.folded) {
                c++;
            }
        }
        return c;
    }

    private int canAct() {
        int c = 0;
        for (Seat s : seats) {
            if (!s.folded && !s.allIn) {
                c++;
            }
        }
        return c;
    }

    private int next(int from, boolean needCanAct) {
        // Scans clockwise from the seat after from and checks from itself last; returns -1 when no
        // seat qualifies.
        for (int i = 1; i <= n; i++) {
            int idx = (from + i) % n;
            Seat s = seats[idx];
            if (needCanAct ? (!s.folded && !s.allIn) : (s.chips > 0)) {
                return idx;
            }
        }
        return -1;
    }

    private int nextCard() {
        // When the deck runs dry, it is rebuilt from every card not in a hand or on the board;
        // cards already replaced in a draw are no longer in any hand, so they can be dealt again.
        if (deck.isEmpty()) {
            boolean[] used = new boolean[52];
            for (Seat s : seats) {
                for (int c : s.hole) {
                    used[c] = true;
                }
            }
            for (int i = 0; i < boardCount; i++) {
                used[board[i]] = true;
            }
            for (int c = 0; c < 52; c++) {
                if (!used[c]) {
                    deck.add(c);
                }
            }
            Collections.shuffle(deck, rnd);
        }
        return deck.remove(deck.size() - 1);
    }

    // ---- hand lifecycle --------------------------------------------------

    public void startHand() {
        handNo++;
        // escalate blinds every 5 hands, capped at 64x
        int level = Math.min((handNo - 1) / 5, 6);
        // Hands 1 to 5 use level 0 and hands 6 to 10 level 1; hand 12 gives (12-1)/5 = 2, so sb is
        // 4 times baseSb, and from hand 31 on the level stays at 6, which is 64 times.
        sb = baseSb << level;
        bb = sb * 2;
        awards.clear();
        Arrays.fill(bestCards, null);
        Arrays.fill(handCat, -1);
        showdown = false;
        boardCount = 0;
        street = 0;
        deck.clear();
        for (int c = 0; c < 52; c++) {
            deck.add(c);
        }
        Collections.shuffle(deck, rnd);
        for (Seat s : seats) {
            // Seats with no chips sit the hand out; marking them drawn keeps them out of the draw
            // phase.
            s.folded = s.chips <= 0;
            s.allIn = false;
            s.acted = false;
            s.drawn = s.folded;
            s.revealed = false;
            s.bet = 0;
            s.total = 0;
            s.hole.clear();
            s.last = "";
        }
        // Cards go out one at a time round the table, per cards to each seat still in.
        int per = variant == HOLDEM ? 2 : variant == OMAHA ? 4 : 5;
        for (int i = 0; i < per; i++) {
            for (Seat s : seats) {
                if (!s.folded) {
                    s.hole.add(nextCard());
                }
            }
        }
        // blinds
        dealer = next(dealer < 0 ? n - 1 : dealer, false);
        // Heads-up, the dealer posts the small blind; otherwise the next seat with chips after the
        // dealer does.
        int sbSeat = activeCount() == 2 ? dealer : next(dealer, false);
        int bbSeat = next(sbSeat, false);
        post(sbSeat, sb);
        post(bbSeat, bb);
        // Either blind may be a short all-in, so the bet to match is the larger amount actually
        // posted.
        currentBet = Math.max(seats[sbSeat].bet, seats[bbSeat].bet);
        minRaise = bb;
        phase = Phase.BETTING;
        toAct = next(bbSeat, true);
        // Checks for a lone seat first, then for a round already closed, such as both blinds
        // all-in.
        if (alive() == 1) {
            awardUncontested();
        } else if (roundComplete()) {
            endStreet(); // no betting possible after the blinds
        }
    }

    private void post(int seat, long amount) {
        Seat s = seats[seat];
        // A stack smaller than the blind posts what it has and goes all-in.
        long pay = Math.min(amount, s.chips);
        s.chips -= pay;
        s.bet += pay;
        s.total += pay;
        if (s.chips == 0) {
            s.allIn = true;
        }
    }

    /** Validates and applies one betting action. Returns true if accepted. */
    public boolean act(int seat, int action, long amount) {
        // Out-of-turn or wrong-phase actions are rejected with no state change.
        if (phase != Phase.BETTING || seat != toAct) {
            return false;
        }
        Seat s = seats[seat];
        if (action == FOLD) {
            s.folded = true;
            s.last = "fold";
        } else if (action == CALL) {
            long call = toCall(seat);
            long pay = Math.min(call, s.chips);
            s.chips -= pay;
            s.bet += pay;
            s.total += pay;
            if (s.chips == 0) {
                s.allIn = true;
            }
            // A CALL with nothing owed is recorded as a check.
            s.last = call == 0 ? "check" : (s.allIn ? "allin" : "call");
        } else if (action == RAISE) {
            // Example with currentBet 40 and minRaise 40: to 70 is rejected unless 70 is the whole
            // stack; to 80 is accepted and minRaise stays 40; to 130 raises by 90 and sets
            // minRaise to 90.
            long to = Math.min(amount, maxTo(seat));
            if (to <= currentBet) {
                return false; // not a raise
            }
            if (to < minRaiseTo() && to < maxTo(seat)) {
                return false; // short raises not allowed
            }
            long raiseSize = to - currentBet;
            long pay = to - s.bet;
            s.chips -= pay;
            s.bet = to;
            s.total += pay;
            if (s.chips == 0) {
                s.allIn = true;
            }
            // A short all-in raise still moves currentBet but leaves minRaise as it was.
            if (raiseSize >= minRaise) {
                minRaise = raiseSize;
            }
            currentBet = to;
            // A raise reopens the action for every other seat that can still bet.
            for (Seat o : seats) {
                if (o != s && !o.folded && !o.allIn) {
                    o.acted = false;
                }
            }
            s.last = s.allIn ? "allin" : "raise";
        } else {
            return false;
        }
        s.acted = true;
        // A fold that leaves one seat ends the hand at once; otherwise a closed round moves to the
        // next street; otherwise the turn passes on.
        if (alive() == 1) {
            awardUncontested();
        } else if (roundComplete()) {
            endStreet();
        } else {
            toAct = next(toAct, true);
        }
        return true;
    }

    /**
     * The round is closed when every seat that can still bet has acted and matched currentBet.
     * With none left, or with one left whose bet already covers currentBet, for example after
     * others went all-in for less, no further action is possible.
     */
    private boolean roundComplete() {
        int can = 0;
        boolean ok = true;
        Seat lone = null;
        for (Seat s : seats) {
            if (!s.folded && !s.allIn) {
                can++;
                lone = s;
                if (!s.acted || s.bet != currentBet) {
                    ok = false;
                }
            }
        }
        if (can == 0) {
            return true;
        }
        if (can == 1 && lone.bet >= currentBet) {
            return true; // nobody left to act
        }
        return ok;
    }

    private void endStreet() {
        for (Seat s : seats) {
            s.bet = 0;
            s.acted = false;
        }
        currentBet = 0;
        minRaise = bb;
        // In draw, the first betting round leads into the DRAW phase and the second into showdown.
        if (variant == DRAW) {
            if (street == 0) {
                street = 1;
                phase = Phase.DRAW;
            } else {
                showdown();
            }
            return;
        }
        if (street == 3) {
            showdown();
            return;
        }
        street++;
        // The flop deals three cards, the turn and river one each.
        int reveal = (street == 1) ? 3 : 1;
        for (int i = 0; i < reveal; i++) {
            board[boardCount++] = nextCard();
        }
        // With at most one seat able to bet, endStreet recurses to deal the rest of the board and
        // reach showdown.
        if (canAct() <= 1) {
            endStreet(); // run out the board / straight to showdown
            return;
        }
        toAct = next(dealer, true);
        phase = Phase.BETTING;
    }

    /** Draw discard: set the bit at a hand index to discard that card. Returns true if accepted. */
    public boolean drawCards(int seat, int mask) {
        // During DRAW any live seat may draw in any order, once each.
        if (phase != Phase.DRAW) {
            return false;
        }
        Seat s = seats[seat];
        if (s.folded || s.drawn) {
            return false;
        }
        int changed = 0;
        for (int i = 0; i < s.hole.size(); i++) {
            // Bit i replaces hole card i; for example mask 0b10011 replaces cards 0, 1 and 4, and
            // bits past the hand size are ignored.
            if ((mask & (1 << i)) != 0) {
                s.hole.set(i, nextCard());
                changed++;
            }
        }
        s.drawn = true;
        s.last = "draw" + changed;
        // Stays in the DRAW phase until every seat still in the hand has drawn.
        for (Seat o : seats) {
            if (!o.folded && !o.drawn) {
                return true;
            }
        }
        street = 2;
        phase = Phase.BETTING;
        // If betting is impossible, for example with everyone all-in, the second round is skipped.
        if (canAct() <= 1) {
            showdown();
        } else {
            toAct = next(dealer, true);
        }
        return true;
    }

    private void awardUncontested() {
        for (int i = 0; i < n; i++) {
            // Only the one seat not folded gets the pot; -1 marks the award as won without
            // showdown.
            if (!seats[i].folded) {
                long pot = potTotal();
                seats[i].chips += pot;
                awards.add(new long[]{i, pot, -1});
            }
        }
        finishHand();
    }

    private void showdown() {
        showdown = true;
        long[] score = new long[n];
        List<Integer> contenders = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (!seats[i].folded) {
                seats[i].revealed = true;
                bestCards[i] = new int[5];
                // bestCards receives the five cards behind each score.
                score[i] = PokerEval.best(holeCards(i), boardCards(), variant, bestCards[i]);
                handCat[i] = PokerEval.category(score[i]);
                contenders.add(i);
            }
        }
        // side pots by contribution level
        TreeSet<Long> levels = new TreeSet<>();
        for (int i : contenders) {
            levels.add(seats[i].total);
        }
        // Each level is a distinct total put in by a contender, and part takes from every seat,
        // folded ones included, what it paid between the previous level and this one. Example: A
        // all-in for 100, B and C in for 300: level 100 gives a pot of 300 for all three, and
        // level 300 gives 400 for B and C only.
        long prev = 0, distributed = 0, total = potTotal();
        long[] won = new long[n];
        long[] wonScore = new long[n];
        List<Integer> lastWinners = new ArrayList<>();
        for (long level : levels) {
            long part = 0;
            for (Seat s : seats) {
                part += Math.max(0, Math.min(s.total, level) - Math.min(s.total, prev));
            }
            // Starts below any score, including the -1 that best can return.
            long bestScore = -2;
            for (int i : contenders) {
                if (seats[i].total >= level) {
                    bestScore = Math.max(bestScore, score[i]);
                }
            }
            List<Integer> winners = new ArrayList<>();
            // Winners are listed clockwise from the left of the dealer, so an odd chip goes to the
            // first: part 301 split two ways is 151 and 150.
            for (int k = 1; k <= n; k++) {
                int i = (dealer + k) % n; // leftover chips go left of dealer
                if (!seats[i].folded && seats[i].total >= level && score[i] == bestScore) {
                    winners.add(i);
                }
            }
            long share = part / winners.size();
            long rem = part % winners.size();
            for (int k = 0; k < winners.size(); k++) {
                int i = winners.get(k);
                won[i] += share + (k < rem ? 1 : 0);
                wonScore[i] = Math.max(wonScore[i], score[i]);
            }
            distributed += part;
            prev = level;
            lastWinners = winners;
        }
        // Chips a folded seat put in above the highest contender level lie outside every level;
        // they go to the last level's winners, with any remainder to the first of them.
        long leftover = total - distributed;
        if (leftover > 0 && !lastWinners.isEmpty()) {
            long share = leftover / lastWinners.size();
            for (int i : lastWinners) {
                won[i] += share;
            }
            won[lastWinners.get(0)] += leftover - share * lastWinners.size();
        }
        for (int i = 0; i < n; i++) {
            if (won[i] > 0) {
                seats[i].chips += won[i];
                // The category recorded is the best score with which this seat won any pot.
                awards.add(new long[]{i, won[i], PokerEval.category(wonScore[i])});
            }
        }
        finishHand();
    }

    private void finishHand() {
        // Clearing total makes potTotal 0 after the hand; awards, bestCards and handCat stay until
        // the next startHand.
        for (Seat s : seats) {
            s.bet = 0;
            s.total = 0;
        }
        phase = Phase.HAND_OVER;
    }

    /** Abort an in-progress hand, returning all contributed chips. */
    public void refundHand() {
        // Once the hand is over, totals are already cleared, so there is nothing to refund.
        if (phase == Phase.HAND_OVER) {
            return;
        }
        for (Seat s : seats) {
            s.chips += s.total;
            s.total = 0;
            s.bet = 0;
        }
        phase = Phase.HAND_OVER;
    }

    // ---- action codes ----------------------------------------------------
    public static final int FOLD = 0, CALL = 1, RAISE = 2;
}
