// Stand-in for Minecraft's MinecraftServer: the integrated server's tick count, players and overworld.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private int tickCount;

    public MinecraftServer(Path worldFolder, Set<UUID> ops) {
        this.overworld = new ServerLevel(worldFolder.resolve("data"));
        this.playerList = new PlayerList(ops);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick passes; the host posts the tick events around it. */
    public void tickServer() {
        tickCount++;
    }
}
