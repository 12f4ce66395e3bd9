/*
 * Holds the pass panels last sent by the server. update wipes and rebuilds the shared static list
 * of views from a compound tag, stores the admin flag and records how far the server clock is from
 * the local clock. now() applies that offset so times can be compared with server timestamps, and
 * find looks a view up by its definition id.
 */
package org.jalmeza.game.client;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jalmeza.game.pass.PassDef;

/** Pass panels synced by the server. "now" is corrected by the offset to the server clock. */
public final class ClientPassData {
    public record View(PassDef def, long xp, List<Integer> claimed,
                       long last) {}

    public static final List<View> passes = new ArrayList<>();
    public static boolean admin;
    private static long offset;

    private ClientPassData() {}

    public static void update(CompoundTag t) {
        passes.clear();
        admin = t.getBoolean("admin");
        // If the tag says 1000500 and the local clock reads 1000000, the offset is 500, so now()
        // later returns local time plus 500.
        offset = t.getLong("now") - System.currentTimeMillis();
        ListTag list = t.getList("passes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            try {
                PassDef d = PassDef.fromJson(c.getString("id"),
                    JsonParser.parseString(c.getString("json")).getAsJsonObject());
                List<Integer> claimed = new ArrayList<>();
                for (int v : c.getIntArray("claimed")) claimed.add(v);
                passes.add(new View(d, c.getLong("xp"), claimed, c.getLong("last")));
            } catch (RuntimeException ignored) {
                // skip passes that fail to parse
            }
        }
    }

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    public static View find(String id) {
        // Linear scan that returns the first match, or null when no view has that id, including
        // before any update.
        for (View v : passes) if (v.def().id.equals(id)) return v;
        return null;
    }
}
