package org.jalmeza.game.solo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.network.SoloSyncPayload;

// Serverside routing of solo game actions; unknown game ids are ignored.
public final class SoloManager {
    private SoloManager() {}

    /**
     * p.game() selects the manager and each manager interprets p.kind() itself.
     */
    public static void handle(ServerPlayer sp, SoloActionPayload p) {
        switch (p.game()) {
            case "tetris" -> TetrisManager.handle(sp, p);
            case "roulette" -> RouletteManager.handle(sp, p);
            default -> {}
        }
    }

    // Server-to-client push, same channel the client dispatches by game id.
    static void send(ServerPlayer sp, String game, CompoundTag tag) {
        PacketDistributor.sendToPlayer(sp, new SoloSyncPayload(game, tag));
    }

    /**
     * Only roulette has time-based work; Tetris is checked when a run is submitted.
     */
    public static void tick(MinecraftServer server) {
        RouletteManager.tick(server);
    }

    /**
     * Roulette is settled before state is dropped so escrowed stakes are returned to players;
     * Tetris runs are simply forgotten.
     */
    public static void shutdown(MinecraftServer server) {
        RouletteManager.shutdown(server);
        TetrisManager.clear();
    }
}
