// Stand-in for Minecraft's Font: text metrics, every character 6 pixels wide and lines 9 pixels apart.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.max(0, maxWidth / CHAR_WIDTH);
        return n >= text.length() ? text : text.substring(0, n);
    }

    /**
     * Word-wraps the text into lines no wider than the width: lines break at the last space that
     * fits (the space is dropped), a word longer than a line is cut, and a newline always breaks.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            int start = 0;
            if (para.isEmpty()) lines.add(FormattedCharSequence.forward(""));
            while (start < para.length()) {
                int end = start + max;
                if (end >= para.length()) {
                    lines.add(FormattedCharSequence.forward(para.substring(start)));
                    break;
                }
                int brk = para.lastIndexOf(' ', end);
                if (brk > start) {
                    lines.add(FormattedCharSequence.forward(para.substring(start, brk)));
                    start = brk + 1;
                } else {
                    lines.add(FormattedCharSequence.forward(para.substring(start, end)));
                    start = end;
                }
            }
        }
        return lines;
    }
}
