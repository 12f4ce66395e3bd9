// Stand-in for Minecraft's DimensionDataStorage: saved data by name, read from and written to the world's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Caches saved data by name; the first request reads name.dat through the factory's deserializer,
 * or builds new data when the file is missing.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            Path file = folder.resolve(n + ".dat");
            if (!Files.exists(file)) return factory.constructor().get();
            try {
                CompoundTag root = TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8));
                return factory.deserializer().apply(root.getCompound("data"), RegistryAccess.EMPTY);
            } catch (Exception e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        });
    }

    /** Writes every dirty entry, as Minecraft does when the world is saved. */
    public void save() {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                CompoundTag root = new CompoundTag();
                root.put("data", e.getValue().save(new CompoundTag(), RegistryAccess.EMPTY));
                // Written as text NBT in this stub, unlike Minecraft's compressed binary files.
                Files.writeString(folder.resolve(e.getKey() + ".dat"), root.toString(), StandardCharsets.UTF_8);
                e.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
