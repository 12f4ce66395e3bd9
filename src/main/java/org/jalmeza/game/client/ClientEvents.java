package org.jalmeza.game.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Client-side housekeeping tied to network/session state. */
@EventBusSubscriber(modid = "game", value = Dist.CLIENT)
public final class ClientEvents {

    /** Drop all cached multiplayer data so nothing bleeds into the next world. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        ClientGameState.clear();
        ClientTokenData.balance = 0L;
        ClientProfileData.reset();
    }
}
