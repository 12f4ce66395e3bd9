package org.jalmeza.game.session;

import java.util.ArrayList;
import java.util.List;

import org.jalmeza.game.Console;

/** Console steps the table-game tests share: players with tokens, a table set up from the screens, squares. */
final class Tables {
    private Tables() {}

    /** Each name logs in with 500 tokens and a held Master Token; the client ends as the first. */
    static Console players(String... names) {
        return configured(null, names);
    }

    /** The same, with config/game/game.json written first. */
    static Console configured(String gameJson, String... names) {
        Console c = new Console();
        if (gameJson != null) {
            try {
                java.nio.file.Path f = c.dir.resolve("config/game/game.json");
                java.nio.file.Files.createDirectories(f.getParent());
                java.nio.file.Files.writeString(f, gameJson);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String n : names) {
            c.run("login " + n, "console /gametokens add " + n + " 500", "give game:master_token", "hold game:master_token");
        }
        c.run("console /gameconfig reload", "as " + names[0]);
        return c;
    }

    /**
     * From the hub: the Minigames card, the game's row, Play, the {@code setup} words (rival, seats), then the
     * name (when {@code target} is not null) and the bet typed in, and the confirm button.
     */
    static List<String> table(Console c, String game, String target, int bet, String... setup) {
        c.run("use", "click \"Minigames\"", "click \"" + game + "\"", "click \"Play\"");
        c.run(setup);
        List<int[]> edits = edits(c);
        if (target != null) type(c, edits.get(0), target);
        type(c, edits.get(edits.size() - 1), String.valueOf(bet));
        return c.run(target != null ? "click \"Send challenge\"" : "click \"Start game\"");
    }

    private static void type(Console c, int[] e, String text) {
        c.run("click " + (e[0] + e[2] / 2) + " " + (e[1] + e[3] / 2));
        for (int i = 0; i < 9; i++) c.run("key BACKSPACE");
        c.run("type " + text);
    }

    /** Bounds of the text fields on the open screen, in order. */
    private static List<int[]> edits(Console c) {
        List<int[]> out = new ArrayList<>();
        for (String l : c.run("screen")) {
            if (!l.startsWith("edit ")) continue;
            String[] w = l.substring(l.lastIndexOf('"') + 2).split("[ ,x]");
            out.add(new int[]{Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])});
        }
        return out;
    }

    /**
     * The click on a chess square ("e2") as seen by seat {@code me}: the board's a8 corner is at 162,98 for white
     * (24-pixel squares), and black sees it turned round.
     */
    static String square(String sq, int me) {
        int f = sq.charAt(0) - 'a', r = sq.charAt(1) - '1';
        int col = me == 1 ? 7 - f : f, row = me == 1 ? r : 7 - r;
        return "click " + (174 + 24 * col) + " " + (110 + 24 * row);
    }

    /** Fails unless a line of {@code out} contains {@code text}. */
    static List<String> has(List<String> out, String text) {
        if (Console.line(out, text) == null)
            org.junit.jupiter.api.Assertions.fail("expected a line with \"" + text + "\" in:\n" + String.join("\n", out));
        return out;
    }

    /** Plays "from-to" moves by clicks, switching the client between the two players ("e2e4 e7e5 ..."). */
    static List<String> moves(Console c, String white, String black, String moves) {
        List<String> out = new ArrayList<>();
        int i = 0;
        for (String m : moves.split(" ")) {
            int me = i++ % 2;
            out.addAll(c.run("as " + (me == 0 ? white : black), "use", square(m.substring(0, 2), me), square(m.substring(2, 4), me)));
        }
        return out;
    }
}
