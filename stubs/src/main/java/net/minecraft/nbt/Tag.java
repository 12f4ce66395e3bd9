// Stand-in for Minecraft's Tag: one value of the NBT tree, written as SNBT by toString().
package net.minecraft.nbt;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    byte getId();

    /** The text of a string tag, the SNBT of any other tag. */
    default String getAsString() {
        return toString();
    }

    /** A deep copy; immutable tags return themselves. */
    default Tag copy() {
        return this;
    }
}
