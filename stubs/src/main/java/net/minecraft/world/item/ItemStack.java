// Stand-in for Minecraft's ItemStack: a count of one item with its data components.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Counts one item and carries a components patch; a stack with no item, air, or a count of zero or
 * below reads as empty, with count 0 and item air.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private DataComponentPatch patch = DataComponentPatch.EMPTY;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int n) {
        count = n;
    }

    public void grow(int n) {
        count += n;
    }

    public void shrink(int n) {
        count -= n;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public DataComponentPatch getComponentsPatch() {
        return patch;
    }

    public void applyComponents(DataComponentPatch p) {
        patch = p;
    }

    /** The custom name component when the stack has one, else the item's name. */
    public Component getHoverName() {
        String name = patch.asTag().getString("minecraft:custom_name");
        return name.isEmpty() ? getItem().getDescription() : Component.literal(name);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.patch = patch;
        return c;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(a.patch, b.patch);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (patch.isEmpty() ? "" : patch.asTag().toString());
    }
}
