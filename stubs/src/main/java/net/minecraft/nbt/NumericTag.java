// Stand-in for Minecraft's NumericTag: a tag that holds a number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();
}
