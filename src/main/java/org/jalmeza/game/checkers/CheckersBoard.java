package org.jalmeza.game.checkers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multi-player Chinese checkers on the 121-cell star. A move is a step to an
 * adjacent empty cell, or a chain of hops over occupied cells landing on the
 * empty cell directly beyond.
 */
public final class CheckersBoard {
    public static final int N = 121;
    public static final int[] ROW = {1,2,3,4,13,12,11,10,9,10,11,12,13,4,3,2,1};
    private static final int[] DX = {2,-2,1,-1,1,-1};
    private static final int[] DY = {0,0,1,1,-1,-1};

    public static final int[] X = new int[N], Y = new int[N];
    public static final int[] CORNER = new int[N];     // 0..5 home corner, -1 middle
    public static final int[][] NB = new int[N][6];    // direction neighbour or -1
    public static final int[][] CORNER_CELLS = new int[6][10];

    static {
        int[][] id = new int[17][33];
        int k = 0;
        int[] fill = new int[6];
        for (int y = 0; y < 17; y++) {
            int n = ROW[y];
            for (int i = 0; i < n; i++) {
                int x = -(n - 1) + 2 * i;
                X[k] = x; Y[k] = y; id[y][x + 16] = k + 1;
                int c = -1;
                if (y <= 3) c = 0; else if (y >= 13) c = 3;
                else if (y <= 7) { int cnt = 8 - y; c = i < cnt ? 5 : (i >= n - cnt ? 1 : -1); }
                else if (y >= 9) { int cnt = y - 8; c = i < cnt ? 4 : (i >= n - cnt ? 2 : -1); }
                CORNER[k] = c;
                if (c >= 0) CORNER_CELLS[c][fill[c]++] = k;
                k++;
            }
        }
        for (int c = 0; c < N; c++) for (int d = 0; d < 6; d++) {
            int nx = X[c] + DX[d], ny = Y[c] + DY[d];
            NB[c][d] = (ny < 0 || ny > 16 || nx < -16 || nx > 16) ? -1 : id[ny][nx + 16] - 1;
        }
    }

    public final int seats;
    public final int[] corner;          // corner of the star used by each seat
    public final int[] owner;           // -1 empty, else seat owning the piece

    /** Home corner for each seat, by number of seats. */
    public static int[] corners(int seats) {
        return switch (seats) {
            case 2 -> new int[]{3, 0};
            case 3 -> new int[]{3, 5, 1};
            case 4 -> new int[]{3, 4, 0, 1};
            default -> new int[]{3, 4, 5, 0, 1, 2};
        };
    }

    public CheckersBoard(int seats) {
        this.seats = seats;
        this.corner = corners(seats);
        this.owner = new int[N];
        Arrays.fill(owner, -1);
        for (int s = 0; s < seats; s++)
            for (int c : CORNER_CELLS[corner[s]]) owner[c] = s;
    }

    /** The corner opposite the seat's home corner. */
    public int goalCorner(int seat) {
        return (corner[seat] + 3) % 6;
    }

    /** All cells this piece can move to in one turn (steps + jump chains). */
    public List<Integer> reachable(int from) {
        List<Integer> out = new ArrayList<>();
        int saved = owner[from]; owner[from] = -1; // the moving piece is not an obstacle for its own hops
        boolean[] seen = new boolean[N]; seen[from] = true;
        for (int d = 0; d < 6; d++) {
            int n = NB[from][d];
            if (n >= 0 && owner[n] < 0 && !seen[n]) { seen[n] = true; out.add(n); }
        }
        List<Integer> stack = new ArrayList<>(); stack.add(from);
        while (!stack.isEmpty()) {
            int c = stack.remove(stack.size() - 1);
            for (int d = 0; d < 6; d++) {
                int mid = NB[c][d];
                if (mid < 0 || owner[mid] < 0) continue;
                int land = NB[mid][d];
                if (land < 0 || owner[land] >= 0 || seen[land]) continue;
                seen[land] = true; out.add(land); stack.add(land);
            }
        }
        owner[from] = saved;
        return out;
    }

    public boolean move(int seat, int from, int to) {
        if (from < 0 || to < 0 || from >= N || to >= N || owner[from] != seat) return false;
        if (!reachable(from).contains(to)) return false;
        owner[to] = seat; owner[from] = -1;
        return true;
    }

    /** Won when the goal corner is completely filled and the seat holds at least one of its cells. */
    public boolean hasWon(int seat) {
        int own = 0;
        for (int c : CORNER_CELLS[goalCorner(seat)]) {
            if (owner[c] < 0) return false;
            if (owner[c] == seat) own++;
        }
        return own > 0;
    }

    /** Board-distance from a cell to the centre of the seat's goal triangle. */
    public double goalDistance(int seat, int cell) {
        double gx = 0, gy = 0;
        int[] g = CORNER_CELLS[goalCorner(seat)];
        for (int c : g) { gx += X[c]; gy += Y[c]; }
        gx /= g.length; gy /= g.length;
        double dx = (X[cell] - gx) / 2.0, dy = (Y[cell] - gy) * 0.866;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
