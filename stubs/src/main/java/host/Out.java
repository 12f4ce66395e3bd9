// Part of the stand-in host: where everything the host shows the person at the console goes.
package host;

import java.util.function.Consumer;

public final class Out {
    /** Standard output by default; tests put their own sink here. */
    public static Consumer<String> sink = System.out::println;

    private Out() {}

    public static void line(String s) {
        sink.accept(s);
    }
}
