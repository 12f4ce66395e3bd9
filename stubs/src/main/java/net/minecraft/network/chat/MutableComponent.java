// Stand-in for Minecraft's MutableComponent: a literal or translatable text with appended parts and a colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    /**
     * Replaces the single stored format; Minecraft merges each format into the style, so RED then
     * BOLD stays red and bold.
     */
    public MutableComponent withStyle(ChatFormatting f) {
        style = f;
        return this;
    }

    public ChatFormatting getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(text);
        } else {
            Object[] resolved = new Object[args.length];
            for (int i = 0; i < args.length; i++)
                resolved[i] = args[i] instanceof FormattedText t ? t.getString() : args[i];
            sb.append(I18n.get(key, resolved));
        }
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.deepEquals(args, c.args) && siblings.equals(c.siblings) && style == c.style;
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.deepHashCode(args), siblings, style);
    }

    @Override
    public String toString() {
        // Gives the plain text; Minecraft prints a debug form of contents, siblings and style.
        return getString();
    }
}
