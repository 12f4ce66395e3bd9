package org.jalmeza.game.token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted journal of escrowed stakes, keyed by session id. Entries are
 * removed when a session ends and can be drained all at once, e.g. to refund
 * whatever is still pending.
 */
public class EscrowData extends SavedData {

    /** players = everyone who paid into the session;
     *  amount = what each of those players escrowed. */
    public record Entry(List<UUID> players, long amount) {
    }

    private final Map<UUID, Entry> entries = new HashMap<>();

    public static EscrowData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(EscrowData::new, EscrowData::load, null), "game_escrow");
    }

    private static EscrowData load(CompoundTag tag, HolderLookup.Provider registries) {
        EscrowData d = new EscrowData();
        for (String key : tag.getAllKeys()) {
            CompoundTag e = tag.getCompound(key);
            List<UUID> players = new ArrayList<>();
            for (Tag p : e.getList("p", Tag.TAG_STRING)) {
                // UUID.fromString throws on a malformed string, so a single bad saved player id
                // fails the whole load.
                players.add(UUID.fromString(p.getAsString()));
            }
            // Each top-level key must be a session UUID, because save writes nothing else at the
            // top level.
            d.entries.put(UUID.fromString(key), new Entry(players, e.getLong("amount")));
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        entries.forEach((id, e) -> {
            CompoundTag c = new CompoundTag();
            c.putLong("amount", e.amount());
            ListTag list = new ListTag();
            for (UUID u : e.players()) list.add(StringTag.valueOf(u.toString()));
            c.put("p", list);
            tag.put(id.toString(), c);
        });
        return tag;
    }

    /** Record a session's stake, replacing any earlier entry for it. */
    public void add(UUID session, List<UUID> players, long amount) {
        // The player list is stored by reference, so later changes to the caller's list show up in
        // the saved entry.
        entries.put(session, new Entry(players, amount));
        setDirty();
    }

    /** Clear a session's entry. No-op if already cleared. */
    public void remove(UUID session) {
        // Only a real removal marks the data dirty; repeating remove for the same session never
        // forces a save.
        if (entries.remove(session) != null) {
            setDirty();
        }
    }

    /** Snapshot all pending sessions and clear them. */
    public Map<UUID, Entry> drain() {
        // The copy is taken before clearing, so the caller keeps every pending entry even though
        // the stored map is emptied.
        Map<UUID, Entry> copy = new HashMap<>(entries);
        // Setting dirty only when something was removed keeps an empty drain from forcing a
        // needless save.
        if (!entries.isEmpty()) {
            entries.clear();
            setDirty();
        }
        return copy;
    }
}
