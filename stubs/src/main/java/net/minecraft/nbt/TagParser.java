// Stand-in for Minecraft's TagParser: reads SNBT text (as CompoundTag.toString writes it) into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagParser {
    /**
     * Accepts leading zeros, so "01" is an int here; Minecraft's pattern rejects them and reads
     * such a word as a string.
     */
    private static final Pattern INTEGER = Pattern.compile("([-+]?\\d+)([bslBSL]?)");
    /**
     * A number without a dot, such as "1e5", is a double here; Minecraft needs a dot in an
     * unsuffixed decimal, else the word is a string.
     */
    private static final Pattern DECIMAL =
            Pattern.compile("([-+]?(?:\\d+\\.?|\\d*\\.\\d+)(?:[eE][-+]?\\d+)?)([fdFD]?)");
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        p.skipSpace();
        if (p.peek() != '{') throw p.error("Expected '{'");
        CompoundTag tag = p.compound();
        p.skipSpace();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skipSpace();
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return listOrArray();
        if (c == '"' || c == '\'') return StringTag.valueOf(quoted());
        String word = word();
        if (word.isEmpty()) throw error("Expected a value");
        return typed(word);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipSpace();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        do {
            skipSpace();
            boolean quotedKey = peek() == '"' || peek() == '\'';
            String key = quotedKey ? quoted() : word();
            if (key.isEmpty() && !quotedKey) throw error("Expected a key");
            expect(':');
            tag.put(key, value());
        } while (accept(','));
        expect('}');
        return tag;
    }

    private Tag listOrArray() throws CommandSyntaxException {
        expect('[');
        char kind = peek();
        if ((kind == 'B' || kind == 'I' || kind == 'L') && pos + 1 < s.length() && s.charAt(pos + 1) == ';') {
            pos += 2;
            List<Number> nums = new ArrayList<>();
            for (Tag t : elements()) {
                // Takes any number and narrows it; Minecraft requires each element to have the
                // array's own type, so "[I;1b]" fails there.
                if (!(t instanceof NumericTag n)) throw error("Expected a number in the array");
                nums.add(n.getAsNumber());
            }
            int n = nums.size();
            if (kind == 'B') {
                byte[] a = new byte[n];
                for (int i = 0; i < n; i++) a[i] = nums.get(i).byteValue();
                return new ByteArrayTag(a);
            }
            if (kind == 'I') return new IntArrayTag(nums.stream().mapToInt(Number::intValue).toArray());
            return new LongArrayTag(nums.stream().mapToLong(Number::longValue).toArray());
        }
        ListTag list = new ListTag();
        for (Tag t : elements()) {
            try {
                list.add(t);
            } catch (IllegalArgumentException e) {
                throw error("Mixed element types in a list");
            }
        }
        return list;
    }

    /** The comma-separated values up to and including the closing ']'. */
    private List<Tag> elements() throws CommandSyntaxException {
        List<Tag> out = new ArrayList<>();
        skipSpace();
        if (peek() == ']') {
            pos++;
            return out;
        }
        do {
            out.add(value());
        } while (accept(','));
        expect(']');
        return out;
    }

    private static Tag typed(String w) {
        try {
            Matcher m = INTEGER.matcher(w);
            if (m.matches()) {
                String n = m.group(1);
                return switch (m.group(2).toLowerCase()) {
                    case "b" -> new ByteTag(Byte.parseByte(n));
                    case "s" -> new ShortTag(Short.parseShort(n));
                    case "l" -> new LongTag(Long.parseLong(n));
                    default -> new IntTag(Integer.parseInt(n));
                };
            }
            m = DECIMAL.matcher(w);
            if (m.matches()) {
                String n = m.group(1);
                return m.group(2).equalsIgnoreCase("f") ? new FloatTag(Float.parseFloat(n))
                        : new DoubleTag(Double.parseDouble(n));
            }
        } catch (NumberFormatException e) {
            // out of range for its type: kept as a string, below
        }
        // Matches case exactly; Minecraft ignores case for true and false.
        if (w.equals("true")) return new ByteTag((byte) 1);
        if (w.equals("false")) return new ByteTag((byte) 0);
        return StringTag.valueOf(w);
    }

    private String quoted() throws CommandSyntaxException {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == q) return sb.toString();
            if (c == '\\') {
                char e = peek();
                // Accepts all three escapes in either quote; Minecraft allows only the backslash
                // and the string's own quote.
                if (e != '\\' && e != '"' && e != '\'') throw error("Invalid escape");
                pos++;
                c = e;
            }
            sb.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String word() {
        int start = pos;
        while (pos < s.length() && isWordChar(s.charAt(pos))) pos++;
        return s.substring(start, pos);
    }

    private static boolean isWordChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private char peek() {
        return pos < s.length() ? s.charAt(pos) : '\0';
    }

    private void skipSpace() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private boolean accept(char c) {
        skipSpace();
        if (peek() != c) return false;
        pos++;
        return true;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!accept(c)) throw error("Expected '" + c + "'");
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what + " at position " + pos + ": " + s);
    }
}
