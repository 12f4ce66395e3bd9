// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value);
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        return quote(value);
    }

    static String quote(String s) {
        // Always double-quotes; Minecraft single-quotes text containing a double quote.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
