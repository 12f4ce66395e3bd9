// Stand-in for Minecraft's NbtOps: lets codecs build and read NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag createNumeric(Number n) {
        // Picks the tag type from the boxed type; Minecraft's createNumeric always makes a double
        // tag and gets the other types from createInt and its kin.
        if (n instanceof Byte b) return new ByteTag(b);
        if (n instanceof Short s) return new ShortTag(s);
        if (n instanceof Integer i) return new IntTag(i);
        if (n instanceof Long l) return new LongTag(l);
        if (n instanceof Float f) return new FloatTag(f);
        return new DoubleTag(n.doubleValue());
    }

    @Override
    public Tag createString(String s) {
        return StringTag.valueOf(s);
    }

    /** A non-empty list of bytes, ints or longs becomes the matching array tag, as NBT stores them. */
    @Override
    public Tag createList(List<Tag> items) {
        if (!items.isEmpty() && items.stream().allMatch(t -> t.getId() == items.get(0).getId())) {
            switch (items.get(0).getId()) {
                case Tag.TAG_BYTE -> {
                    byte[] a = new byte[items.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((ByteTag) items.get(i)).value();
                    return new ByteArrayTag(a);
                }
                case Tag.TAG_INT -> {
                    return new IntArrayTag(items.stream().mapToInt(t -> ((IntTag) t).value()).toArray());
                }
                case Tag.TAG_LONG -> {
                    return new LongArrayTag(items.stream().mapToLong(t -> ((LongTag) t).value()).toArray());
                }
                default -> { }
            }
        }
        ListTag list = new ListTag();
        list.addAll(items);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        entries.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        List<Tag> out = new ArrayList<>();
        if (input instanceof ListTag l) out.addAll(l);
        else if (input instanceof ByteArrayTag a) for (byte b : a.getAsByteArray()) out.add(new ByteTag(b));
        else if (input instanceof IntArrayTag a) for (int i : a.getAsIntArray()) out.add(new IntTag(i));
        else if (input instanceof LongArrayTag a) for (long v : a.getAsLongArray()) out.add(new LongTag(v));
        else return DataResult.error(() -> "Not a list: " + input);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) out.put(k, c.get(k));
        return DataResult.success(out);
    }
}
