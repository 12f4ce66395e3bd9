package org.jalmeza.game.token;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Token amounts owed to players who were offline when credited; they are
 * added to the player's balance when claimed.
 * Overworld-stored like TokenUnitData.
 */
public class PayoutData extends SavedData {
    private final Map<UUID, Long> pending = new HashMap<>();

    public static PayoutData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PayoutData::new, PayoutData::load, null),
                "game_pending_payouts");
    }

    private static PayoutData load(CompoundTag tag, HolderLookup.Provider registries) {
        PayoutData data = new PayoutData();
        for (String key : tag.getAllKeys()) {
            data.pending.put(UUID.fromString(key), tag.getLong(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        pending.forEach((id, amount) -> tag.putLong(id.toString(), amount));
        return tag;
    }

    public void add(UUID id, long amount) {
        pending.merge(id, amount, Long::sum);
        setDirty();
    }

    /** Removes and returns the owed amount (0 if none). */
    public long take(UUID id) {
        Long value = pending.remove(id);
        if (value != null) setDirty();
        return value == null ? 0 : value;
    }
}
