// Stand-in for Minecraft's ServerLevel: the overworld on the server, with its data storage.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage storage;

    public ServerLevel(Path dataFolder) {
        super(false);
        storage = new DimensionDataStorage(dataFolder);
    }

    public DimensionDataStorage getDataStorage() {
        return storage;
    }
}
