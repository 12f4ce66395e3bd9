/*
 * Registers the mod's custom packet types with NeoForge, pairing each payload's type and codec
 * with its static handler. Six payloads go from server to client, for balance, state, solo, pass,
 * config and profile sync. Four go from client to server, for solo, pass, wallet and game actions.
 * register must be given the payload-registration event.
 */
package org.jalmeza.game.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {

    private ModNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The string given to the registrar is the network version for every payload registered
        // through it, and client and server must agree on it.
        PayloadRegistrar r = event.registrar("6");
        r.playToClient(SyncBalancePayload.TYPE, SyncBalancePayload.CODEC,
                (p, c) -> SyncBalancePayload.handle(p, c));
        r.playToClient(SyncStatePayload.TYPE, SyncStatePayload.CODEC,
                (p, c) -> SyncStatePayload.handle(p, c));
        r.playToClient(SoloSyncPayload.TYPE, SoloSyncPayload.CODEC,
                (p, c) -> SoloSyncPayload.handle(p, c));
        r.playToClient(SyncPassPayload.TYPE, SyncPassPayload.CODEC,
                (p, c) -> SyncPassPayload.handle(p, c));
        r.playToClient(SyncConfigPayload.TYPE, SyncConfigPayload.CODEC,
                (p, c) -> SyncConfigPayload.handle(p, c));
        r.playToClient(SyncProfilePayload.TYPE, SyncProfilePayload.CODEC,
                (p, c) -> SyncProfilePayload.handle(p, c));
        r.playToServer(SoloActionPayload.TYPE, SoloActionPayload.CODEC,
                (p, c) -> SoloActionPayload.handle(p, c));
        r.playToServer(PassActionPayload.TYPE, PassActionPayload.CODEC,
                (p, c) -> PassActionPayload.handle(p, c));
        r.playToServer(WalletActionPayload.TYPE, WalletActionPayload.CODEC,
                (p, c) -> WalletActionPayload.handle(p, c));
        r.playToServer(GameActionPayload.TYPE, GameActionPayload.CODEC,
                (p, c) -> GameActionPayload.handle(p, c));
    }
}
