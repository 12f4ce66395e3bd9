package org.jalmeza.game.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jalmeza.game.session.SessionManager;
import org.jalmeza.game.token.TokenManager;

@EventBusSubscriber(modid = "game")
public final class ServerEvents {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            TokenManager.claimPending(p);
            TokenManager.sync(p);
            SessionManager.syncPlayer(p, 0);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            TokenManager.sync(p);
        }
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            TokenManager.sync(p);
        }
    }

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post e) {
        SessionManager.tick(e.getServer());
    }

    /** Shut down open sessions while the server is stopping. */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) {
        SessionManager.shutdown(e.getServer());
    }

    /** Forget runtime session state once the server has fully stopped. */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        SessionManager.clear();
    }
}
