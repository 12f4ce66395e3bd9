// Stand-in for Minecraft's DataComponentPatch: an item stack's component changes, held as NBT.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/**
 * Holds the changes as one raw NBT compound, unlike Minecraft, whose patch maps each component
 * type to a new value or a removal.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(new CompoundTag());

    /** Written as the compound of component data itself. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, patch.tag));
        }

        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag c ? DataResult.success(of(c))
                    : DataResult.error(() -> "Not a component map: " + tag);
        }
    };

    private final CompoundTag tag;

    private DataComponentPatch(CompoundTag tag) {
        this.tag = tag;
    }

    public static DataComponentPatch of(CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : new DataComponentPatch(tag.copy());
    }

    public CompoundTag asTag() {
        return tag.copy();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && tag.equals(p.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
