/*
 * Holds the one item that acts as the token unit, kept in the overworld's data storage under a
 * single key and looked up again on every call. get loads or creates the instance, load and save
 * round-trip the item id as a string, and setUnit records a new id and marks it for saving. unit
 * resolves the id back to an item, falling back to the game token when no usable item is set.
 */
package org.jalmeza.game.token;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

import org.jalmeza.game.registry.ModItems;

/**
 * Shared token economy config: the world item used as the unit between
 * balances and items. Falls back to the game token when unset or unknown.
 * Overworld-stored SavedData.
 */
public class TokenUnitData extends SavedData {
    private static final String NAME = "game_token_unit";

    private ResourceLocation unitId;

    public static TokenUnitData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TokenUnitData::new, TokenUnitData::load, null), NAME);
    }

    private static TokenUnitData load(CompoundTag tag, HolderLookup.Provider registries) {
        TokenUnitData data = new TokenUnitData();
        // tryParse gives null for a malformed string, leaving unitId unset so unit() falls back to
        // the game token.
        if (tag.contains("unit")) data.unitId = ResourceLocation.tryParse(tag.getString("unit"));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        if (unitId != null) tag.putString("unit", unitId.toString());
        return tag;
    }

    public Item unit() {
        if (unitId == null) return ModItems.GAME_TOKEN.get();
        // An id that is not registered, or that resolves to air, also falls back to the game
        // token.
        return BuiltInRegistries.ITEM.getOptional(unitId)
                .filter(i -> i != Items.AIR)
                .orElse(ModItems.GAME_TOKEN.get());
    }

    public void setUnit(Item item) {
        unitId = BuiltInRegistries.ITEM.getKey(item);
        // Without setDirty the new unit would not be written at the next save.
        setDirty();
    }
}
