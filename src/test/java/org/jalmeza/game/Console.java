package org.jalmeza.game;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Launcher;
import host.Out;

/**
 * Drives the stand-in host in-process with console words, as a person at the console does, and
 * keeps what each word printed. Ticks run without waiting unless {@code realtime} is asked for.
 */
public final class Console {
    public final Path dir;
    private final Launcher launcher;
    private final List<String> lines = new ArrayList<>();

    public Console() {
        this(false);
    }

    public Console(boolean realtime) {
        System.setProperty("host.realtime", String.valueOf(realtime));
        try {
            dir = Files.createTempDirectory("game-run");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Out.sink = lines::add;
        launcher = new Launcher(dir);
    }

    /** Runs the words in order and returns what they printed. */
    public List<String> run(String... words) {
        int from = lines.size();
        for (String w : words) launcher.run(w);
        return new ArrayList<>(lines.subList(from, lines.size()));
    }

    /** Runs the words and fails unless some printed line contains {@code expected}. */
    public List<String> expect(String expected, String... words) {
        List<String> out = run(words);
        if (out.stream().noneMatch(l -> l.contains(expected)))
            fail("expected a line with \"" + expected + "\" in:\n" + String.join("\n", out));
        return out;
    }

    /** The first printed line that contains {@code part}, or null. */
    public static String line(List<String> out, String part) {
        return out.stream().filter(l -> l.contains(part)).findFirst().orElse(null);
    }
}
