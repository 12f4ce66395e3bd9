/*
 * Keeps pass definitions in a static map filled from one JSON file per pass in the config folder,
 * and applies player actions and admin edits against it. The map loads lazily: public entry points
 * call ensure, which runs reload once, and the private claim, XP and admin handlers rely on handle
 * having done so. Per-player progress lives in a data attachment keyed by pass id and is replaced
 * as a whole by setProgress. Changes end with sync, which sends the visible passes and that
 * player's progress in one packet; admin edits resync all online players.
 */
package org.jalmeza.game.pass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.network.PassActionPayload;
import org.jalmeza.game.network.SyncPassPayload;
import org.jalmeza.game.registry.ModAttachments;
import org.jalmeza.game.registry.ModItems;
import org.jalmeza.game.token.TokenManager;
import org.slf4j.Logger;

/**
 * Los pases se definen en JSON (config/game/passes/<id>.json). Esta clase los lee,
 * valida, persiste, gestiona el progreso por jugador y reclama.
 */
public final class PassManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Allowed pass ids, which also serve as file names: 1 to 32 lowercase letters, digits,
     * underscores or hyphens.
     */
    public static final Pattern ID = Pattern.compile("[a-z0-9_-]{1,32}");

    /**
     * Keyed by pass id; insertion order follows the sorted file names from reload, and ids and
     * sync keep that order.
     */
    private static final Map<String, PassDef> PASSES = new LinkedHashMap<>();
    /**
     * Set after the first reload attempt even when it fails, so ensure does not retry until reload
     * is called again.
     */
    private static boolean loaded;

    private PassManager() {
    }

    private static Path dir() {
        return FMLPaths.CONFIGDIR.get().resolve("game").resolve("passes");
    }

    // ----- Carga -----

    public static synchronized void reload() {
        // The map is cleared first, so an I/O failure below leaves it empty rather than holding
        // old definitions.
        PASSES.clear();
        Path dir = dir();
        try {
            Files.createDirectories(dir);
            boolean empty;
            try (Stream<Path> s = Files.list(dir)) {
                empty = s.noneMatch(p -> p.toString().endsWith(".json"));
            }
            // The two sample passes are written only when the folder holds no .json file at all.
            if (empty) {
                write(PassDef.sample("example_level", PassDef.LEVEL));
                write(PassDef.sample("example_daily", PassDef.DAILY));
            }
            try (Stream<Path> s = Files.list(dir)) {
                // Sorting the paths gives an alphabetical load order.
                s.filter(p -> p.toString().endsWith(".json")).sorted().forEach(PassManager::read);
            }
        } catch (IOException e) {
            LOGGER.error("[GAME] No se pudo leer la carpeta de pases {}", dir, e);
        }
        loaded = true;
    }

    private static void ensure() {
        if (!loaded) reload();
    }

    /**
     * A read, parse or validation failure skips only this file with a warning; other files still
     * load.
     */
    private static void read(Path p) {
        String file = p.getFileName().toString();
        // Removes the 5 characters of ".json". The id is the file name as it stands, so save and
        // delete find the same file; validate rejects names outside ID.
        String id = file.substring(0, file.length() - 5);
        try {
            JsonObject o = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            PassDef d = PassDef.fromJson(id, o);
            String err = validate(d);
            if (err != null) {
                LOGGER.warn("[GAME] Pase '{}' ignorado: {}", id, err);
                return;
            }
            PASSES.put(id, d);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[GAME] Pase '{}' ignorado: JSON invalido ({})", id, e.getMessage());
        }
    }

    /**
     * Overwrites <id>.json with pretty-printed JSON; create checks the id against ID first, and
     * adminSave does so through validate.
     */
    private static void write(PassDef d) throws IOException {
        Files.writeString(dir().resolve(d.id + ".json"), d.toPrettyString(), StandardCharsets.UTF_8);
    }

    /**
     * Returns a copy, so changes to the list do not reach the map.
     */
    public static List<String> ids() {
        ensure();
        return new ArrayList<>(PASSES.keySet());
    }

    /**
     * Returns null for an unknown id.
     */
    public static PassDef get(String id) {
        ensure();
        return PASSES.get(id);
    }

    // ----- Validacion -----

    /** Devuelve el problema encontrado, o {@code null} si es valido. */
    public static String validate(PassDef d) {
        // Checks run in order and the first failure is returned: "id", then the level pass XP item
        // id itself, then "xpData", then the first unregistered reward item id. Daily passes skip
        // both XP item checks.
        if (!ID.matcher(d.id).matches()) return "id";
        if (!d.isDaily() && !validItem(d.xpItem)) return d.xpItem;
        if (!d.isDaily() && !d.xpData.isEmpty()) {
            // The SNBT is parsed only to prove it is well formed; the resulting tag is discarded.
            try { TagParser.parseTag(d.xpData); } catch (Exception e) { return "xpData"; }
        }
        for (PassDef.Level l : d.levels) {
            for (PassDef.Reward r : l.rewards) {
                if (!r.tokens() && !validItem(r.item())) return r.item();
            }
        }
        return null;
    }

    /**
     * An id that does not parse or is not in the item registry maps to air, so "minecraft:air"
     * itself also fails validItem.
     */
    private static Item itemOf(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Items.AIR
                : BuiltInRegistries.ITEM.getOptional(rl)
                .orElse(Items.AIR);
    }

    private static boolean validItem(String id) {
        return itemOf(id) != Items.AIR;
    }

    // ----- Estado por jugador -----

    private static boolean active(PassDef d) {
        // endsAt is in epoch seconds, so the millisecond clock is divided by 1000 before
        // comparing.
        return d.enabled && (d.endsAt == 0 || System.currentTimeMillis() / 1000L < d.endsAt);
    }

    public static PassProgress progress(ServerPlayer sp, String id) {
        // A player with no record for the pass gets EMPTY: 0 XP, nothing claimed and no last
        // claim.
        return sp.getData(ModAttachments.PASSES).getOrDefault(id, PassProgress.EMPTY);
    }

    private static void setProgress(ServerPlayer sp, String id, PassProgress pr) {
        // Builds a new map with the change and sets it back, so the attachment is replaced instead
        // of edited in place.
        Map<String, PassProgress> m = new HashMap<>(sp.getData(ModAttachments.PASSES));
        m.put(id, pr);
        sp.setData(ModAttachments.PASSES, m);
    }

    /** Envia la lista de pases + progreso del jugador. */
    public static void sync(ServerPlayer sp, int open, String id) {
        ensure();
        // Permission level 2 marks an admin, who also receives disabled and expired passes.
        boolean admin = sp.hasPermissions(2);
        CompoundTag t = new CompoundTag();
        t.putBoolean("admin", admin);
        // Server time in milliseconds, the same unit as the last claim time sent below.
        t.putLong("now", System.currentTimeMillis());
        ListTag list = new ListTag();
        for (PassDef d : PASSES.values()) {
            if (!admin && !active(d)) continue;
            PassProgress pr = progress(sp, d.id);
            CompoundTag c = new CompoundTag();
            c.putString("id", d.id);
            // Each entry carries the full definition as compact JSON plus this player's XP,
            // claimed indices and last claim time.
            c.putString("json", d.toJsonString());
            c.putLong("xp", pr.xp());
            c.putIntArray("claimed", pr.claimed().stream().mapToInt(Integer::intValue).toArray());
            c.putLong("last", pr.lastClaim());
            list.add(c);
        }
        t.put("passes", list);
        // open is passed through unchanged, and a null id is sent as an empty string.
        PacketDistributor.sendToPlayer(sp, new SyncPassPayload(t, open, id == null ? "" : id));
    }

    private static void syncAll(MinecraftServer server) {
        // Sends every online player an update with open set to 0.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sync(p, 0, null);
    }

    // ----- Accion del cliente -----

    public static void handle(ServerPlayer sp, PassActionPayload p) {
        // Loads the map when needed before any branch, because the private handlers read PASSES
        // without calling ensure.
        ensure();
        switch (p.kind()) {
            case PassActionPayload.OPEN -> sync(sp, 1, null);
            // For CLAIM the number a is the level or day to claim; for ADD_XP it is how many items
            // to deposit.
            case PassActionPayload.CLAIM -> claim(sp, p.id(), p.a());
            case PassActionPayload.ADD_XP -> addXp(sp, p.id(), p.a());
            case PassActionPayload.SAVE -> adminSave(sp, p.id(), p.data().getString("json"));
            case PassActionPayload.DELETE -> adminDelete(sp, p.id());
            default -> { /* tipo desconocido */ }
        }
    }

    private static void msg(ServerPlayer sp, String key, Object... args) {
        // The true argument shows the message above the hotbar instead of in chat.
        sp.displayClientMessage(Component.translatable(key, args), true);
    }

    private static void err(ServerPlayer sp, String key, Object... args) {
        sp.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
    }

    private static void claim(ServerPlayer sp, String id, int index) {
        PassDef d = PASSES.get(id);
        // Unknown and inactive passes fail with the same message; later invalid requests return
        // silently with no message or sync.
        if (d == null || !active(d)) { err(sp, "game.pass.unavailable"); return; }
        PassProgress pr = progress(sp, id);
        List<Integer> claimed = new ArrayList<>(pr.claimed());
        long now = System.currentTimeMillis();
        long last = pr.lastClaim();

        if (d.isDaily()) {
            // Once every day is claimed, a non-cycling pass stops here and a cycling one restarts
            // at day 1; lastClaim is kept, so the cooldown still applies to the new day 1.
            if (claimed.size() >= d.levels.size()) {
                if (!d.cycle) return;
                claimed.clear();
            }
            // Days go strictly in order: with days 1 and 2 claimed, only index 3 is accepted.
            int day = claimed.size() + 1;
            if (index != day) return; // solo el siguiente dia en orden
            // A lastClaim of 0 means no claim yet; otherwise claimHours 24 requires 86,400,000 ms
            // since the last claim.
            if (last > 0 && now - last < d.claimHours * 3_600_000L) {
                err(sp, "game.pass.not_ready");
                return;
            }
            grant(sp, d.levels.get(day - 1).rewards);
            claimed.add(day);
            last = now;
        } else {
            // Any level up to the one reached can be claimed once, in any order; at level 4,
            // indices 1 to 4 are open.
            int level = (int) d.levelOf(pr.xp())[0];
            if (index < 1 || index > level || claimed.contains(index)) return;
            grant(sp, d.levels.get(index - 1).rewards);
            claimed.add(index);
        }
        // For level passes last is unchanged, so only daily claims move the cooldown.
        setProgress(sp, id, pr.withClaimed(claimed, last));
        msg(sp, "game.pass.claimed");
        sync(sp, 0, null);
    }

    private static void grant(ServerPlayer sp, List<PassDef.Reward> rewards) {
        for (PassDef.Reward r : rewards) {
            // Token rewards go to the token balance; item rewards whose id no longer resolves are
            // skipped without notice.
            if (r.tokens()) {
                TokenManager.add(sp, r.count());
            } else {
                Item item = itemOf(r.item());
                if (item == Items.AIR) continue;
                int left = r.count();
                // Splits the count into stacks of the item's default max size, e.g. 100 of a
                // 64-stack item gives 64 then 36; a stack the inventory reports as not added is
                // dropped at the player.
                while (left > 0) {
                    ItemStack st = new ItemStack(item, Math.min(left, item.getDefaultMaxStackSize()));
                    left -= st.getCount();
                    if (!sp.getInventory().add(st)) sp.drop(st, false);
                }
            }
        }
    }

    private static void addXp(ServerPlayer sp, String id, int items) {
        PassDef d = PASSES.get(id);
        // Only level passes take deposits, and a count of 0 or less is ignored.
        if (d == null || !active(d) || d.isDaily() || items <= 0) return;
        // custom is true when xpData is set and is passed to PassStacks for both counting and
        // matching stacks.
        boolean custom = !d.xpData.isEmpty();
        ItemStack tpl = PassStacks.template(sp.registryAccess(), d.xpItem, d.xpData);
        if (tpl == null) { err(sp, "game.pass.no_items"); return; }
        PassProgress pr = progress(sp, id);
        long toMax = d.xpToMax(pr.xp());
        if (toMax <= 0) { err(sp, "game.pass.max"); return; }
        // Rounds up so a deposit can reach the last level: 250 XP left at 100 per item needs 3
        // items, and the extra 50 XP is added anyway.
        long need = (toMax + d.xpPerItem - 1) / d.xpPerItem;
        // When the XP item is the plain game token, the token balance counts as further items
        // beyond those in the inventory.
        boolean tokenItem = !custom && tpl.getItem()
                == ModItems.GAME_TOKEN.get();
        long have = PassStacks.count(sp, tpl, custom)
                + (tokenItem ? TokenManager.get(sp) : 0);
        // The deposit is the smallest of the request, the items needed and the items held.
        int n = (int) Math.min(Math.min(items, need), have);
        if (n <= 0) { err(sp, "game.pass.no_items"); return; }

        int left = n;
        // Matching stacks in the main inventory list are used first; whatever is still owed is
        // taken from the token balance.
        for (ItemStack s : sp.getInventory().items) {
            if (left <= 0) break;
            if (PassStacks.matches(s, tpl, custom)) {
                int t = Math.min(left, s.getCount());
                s.shrink(t);
                left -= t;
            }
        }
        if (left > 0 && !TokenManager.take(sp, left)) {
            err(sp, "game.pass.no_items");
            return;
        }

        // The level before and after the deposit is compared so the level-up message names the new
        // level; XP past the last level is stored, but levelOf never reports a level beyond the
        // last.
        long before = d.levelOf(pr.xp())[0];
        long newXp = pr.xp() + (long) n * d.xpPerItem;
        setProgress(sp, id, pr.withXp(newXp));
        long after = d.levelOf(newXp)[0];
        msg(sp, "game.pass.xp_added", (long) n * d.xpPerItem);
        if (after > before) {
            sp.sendSystemMessage(Component.translatable("game.pass.levelup", d.name, after));
        }
        sync(sp, 0, null);
    }

    // ----- Admin -----

    /** Crea un pase nuevo con plantilla. Devuelve la razon de fallo o {@code null}. */
    public static String create(String id, String type) {
        // Returns "id" for a bad id, "exists" for a loaded one and "io" when the file cannot be
        // written; the template takes the id as its name, and the map gains it only after the
        // write succeeds.
        ensure();
        if (!ID.matcher(id).matches()) return "id";
        if (PASSES.containsKey(id)) return "exists";
        PassDef d = PassDef.sample(id, type);
        d.name = id;
        try {
            write(d);
        } catch (IOException e) {
            return "io";
        }
        PASSES.put(id, d);
        return null;
    }

    private static void adminSave(ServerPlayer sp, String id, String json) {
        // Requires permission level 2; other players are ignored without a message.
        if (!sp.hasPermissions(2)) return;
        PassDef d;
        try {
            // The id comes from the packet; fromJson sanitizes, then validate rejects an id
            // outside ID before anything is written.
            d = PassDef.fromJson(id, JsonParser.parseString(json).getAsJsonObject());
            String problem = validate(d);
            if (problem != null) { err(sp, "game.pass.invalid", problem); return; }
            // The file is written before the map changes, so a write failure leaves the loaded
            // pass as it was.
            write(d);
            PASSES.put(id, d);
        } catch (IOException | RuntimeException e) {
            err(sp, "game.pass.invalid", "json");
            return;
        }
        msg(sp, "game.pass.saved");
        // Every player gets the new definition, then the admin gets a second packet with open set
        // to 1.
        syncAll(sp.getServer());
        sync(sp, 1, null);
    }

    private static void adminDelete(ServerPlayer sp, String id) {
        // Only a loaded id is deleted, and its map entry is removed only after the file removal
        // succeeds.
        if (!sp.hasPermissions(2) || !PASSES.containsKey(id)) return;
        try {
            Files.deleteIfExists(dir().resolve(id + ".json"));
        } catch (IOException e) {
            err(sp, "game.pass.invalid", "io");
            return;
        }
        PASSES.remove(id);
        msg(sp, "game.pass.deleted");
        syncAll(sp.getServer());
        sync(sp, 1, null);
    }
}
