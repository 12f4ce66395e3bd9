// Stand-in for Minecraft's FormattedCharSequence: one line of display text, as Font.split cuts it.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The characters of the line. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
