package org.jalmeza.game.pass;

import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jalmeza.game.token.TokenManager;

/**
 * Shared helpers for pass requirement-item matching. Template items are represented by
 * string ids plus an optional encoded component patch.
 */
public final class PassStacks {

    private PassStacks() {}

    /** Parse an item id, or {@link Items#AIR} when missing/invalid. */
    public static Item item(String id) {
        // tryParse yields null for a malformed id, and an unregistered id falls back to AIR too,
        // so callers only need to test for AIR.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Items.AIR : BuiltInRegistries.ITEM.getOptional(rl).orElse(Items.AIR);
    }

    /** Encodes a stack's component patch to a string for custom-matching templates ("" when plain). */
    public static String encode(HolderLookup.Provider reg, ItemStack st) {
        DataComponentPatch patch = st.getComponentsPatch();
        // A plain stack encodes to the empty string, which template() reads back as "no patch", so
        // plain stacks round-trip without a parse.
        if (patch.isEmpty()) return "";
        DataResult<Tag> enc = DataComponentPatch.CODEC.encodeStart(RegistryOps.create(NbtOps.INSTANCE, reg), patch);
        // A failed encode also yields "", so such a stack is stored as if it carried no
        // components.
        return enc.result().map(Tag::toString).orElse("");
    }

    /**
     * Builds a template stack from an item id plus optional encoded component patch.
     * Returns null when the id is unknown or the data string cannot be parsed.
     * A null/empty data string yields a plain stack.
     */
    public static ItemStack template(HolderLookup.Provider reg, String id, String data) {
        Item item = item(id);
        // AIR doubles as the unknown-id marker, so an "air" template is refused as well.
        if (item == Items.AIR) return null;
        ItemStack st = new ItemStack(item);
        if (data == null || data.isEmpty()) return st;
        try {
            // Malformed SNBT throws here; the catch below turns that into null rather than a plain
            // stack.
            Tag tag = TagParser.parseTag(data);
            DataResult<DataComponentPatch> parsed = DataComponentPatch.CODEC
                    .parse(RegistryOps.create(NbtOps.INSTANCE, reg), tag);
            DataComponentPatch patch = parsed.result().orElse(null);
            // A patch that fails to decode (for example a component missing from this registry)
            // rejects the whole template instead of dropping the bad part.
            if (patch == null) return null;
            st.applyComponents(patch);
            return st;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether an inventory stack satisfies a template. Custom-matching templates require the
     * exact same item + components; plain ones are checked via {@link TokenManager#isPlainUnit}.
     */
    public static boolean matches(ItemStack stack, ItemStack tpl, boolean custom) {
        // A null template (unknown id or bad data) never matches, so its count is always 0.
        if (stack.isEmpty() || tpl == null) return false;
        return custom ? ItemStack.isSameItemSameComponents(stack, tpl) : TokenManager.isPlainUnit(stack, tpl.getItem());
    }

    /** Total count of inventory stacks matching a template. */
    public static int count(Player player, ItemStack tpl, boolean custom) {
        int n = 0;
        // Only the main inventory list is scanned; armour and offhand slots are not counted.
        for (ItemStack s : player.getInventory().items) if (matches(s, tpl, custom)) n += s.getCount();
        return n;
    }
}
