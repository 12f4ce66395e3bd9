package org.jalmeza.game.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the mod's payloads (protocol version "3"). */
public final class ModNetwork {

    private ModNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent e) {
        PayloadRegistrar r = e.registrar("3");
        r.playToClient(SyncBalancePayload.TYPE, SyncBalancePayload.CODEC,
                SyncBalancePayload::handle);
        r.playToClient(SyncStatePayload.TYPE, SyncStatePayload.CODEC,
                SyncStatePayload::handle);
        r.playToClient(SyncProfilePayload.TYPE, SyncProfilePayload.CODEC,
                SyncProfilePayload::handle);
        r.playToServer(WalletActionPayload.TYPE, WalletActionPayload.CODEC,
                WalletActionPayload::handle);
        r.playToServer(GameActionPayload.TYPE, GameActionPayload.CODEC,
                GameActionPayload::handle);
    }
}
