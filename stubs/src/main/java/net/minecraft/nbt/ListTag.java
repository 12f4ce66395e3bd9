// Stand-in for Minecraft's ListTag: an NBT list whose elements all have one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The type id of the elements, TAG_END while the list is empty. */
    public byte getElementType() {
        return items.isEmpty() ? TAG_END : items.get(0).getId();
    }

    @Override
    public Tag get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        // Allows a new type while the list has one element; Minecraft's ListTag keeps its stored
        // type and throws UnsupportedOperationException, not IllegalArgumentException.
        if (items.size() > 1 && tag.getId() != getElementType()) throw mismatch(tag);
        return items.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        if (!items.isEmpty() && tag.getId() != getElementType()) throw mismatch(tag);
        items.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        return items.remove(i);
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag t = new ListTag();
        for (Tag e : items) t.items.add(e.copy());
        return t;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) sb.append(i == 0 ? "" : ",").append(items.get(i));
        return sb.append(']').toString();
    }

    private IllegalArgumentException mismatch(Tag tag) {
        return new IllegalArgumentException("Tag type " + tag.getId() + " in a list of type " + getElementType());
    }
}
