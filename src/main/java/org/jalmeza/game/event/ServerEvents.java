/*
 * Bridges server and player lifecycle events to the token and session managers. Login claims
 * pending tokens, then syncs tokens and session state to that player, while respawn and dimension
 * change resync tokens only. Each server tick advances sessions, startup recovers escrow, stopping
 * shuts sessions down, and the stopped event clears them last.
 */
package org.jalmeza.game.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jalmeza.game.session.SessionManager;
import org.jalmeza.game.token.TokenManager;

@EventBusSubscriber(modid = "game")
public final class ServerEvents {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern check both filters the event and gives the ServerPlayer type that the
        // manager calls take.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Claiming runs before the sync, so the sync sent next includes anything the claim
            // changed.
            TokenManager.claimPending(sp);
            TokenManager.sync(sp);
            SessionManager.syncPlayer(sp, 0);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) TokenManager.sync(sp);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) TokenManager.sync(sp);
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        SessionManager.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent event) {
        SessionManager.recoverEscrow(event.getServer());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        SessionManager.shutdown(event.getServer());
    }

    /**
     * Runs after the stopping handler's shutdown, so clearing is the final session step in the
     * server's lifetime.
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        SessionManager.clear();
    }
}
