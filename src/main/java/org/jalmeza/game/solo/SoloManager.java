/*
 * Routes each solo action packet to the manager named by its game string and wraps outgoing state
 * tags in a sync payload. It also passes the server tick to the two betting games and runs their
 * shutdown refunds before clearing the other games' state.
 */
package org.jalmeza.game.solo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.network.SoloSyncPayload;

/** Dispatcher for solo games. */
public final class SoloManager {

    private SoloManager() {}

    /** Client action - routes into the game module. */
    public static void handle(ServerPlayer sp, SoloActionPayload p) {
        // An unknown game name is ignored without a reply.
        switch (p.game()) {
            case "tetris" -> TetrisManager.handle(sp, p);
            case "roulette" -> RouletteManager.handle(sp, p);
            case "blackjack" -> BlackjackManager.handle(sp, p);
            case "minesweeper" -> MinesweeperManager.handle(sp, p);
            case "galaga" -> GalagaManager.handle(sp, p);
            default -> {}
        }
    }

    /** Send a state update for the given game to the player; {@code t} in the tag names the message type. */
    static void send(ServerPlayer sp, String game, CompoundTag tag) {
        PacketDistributor.sendToPlayer(sp, new SoloSyncPayload(game, tag));
    }

    /** Server tick: idle handling for the betting games. */
    public static void tick(MinecraftServer server) {
        // Only roulette and blackjack keep idle timers, so only they are ticked.
        RouletteManager.tick(server);
        BlackjackManager.tick(server);
    }

    /** Server shutdown: settle the betting games and drop all solo state. */
    public static void shutdown(MinecraftServer server) {
        // The betting games run first, so unsettled stakes are refunded before the remaining state
        // is cleared.
        RouletteManager.shutdown(server);
        BlackjackManager.shutdown(server);
        TetrisManager.clear();
        MinesweeperManager.clear();
        GalagaManager.clear();
    }
}
