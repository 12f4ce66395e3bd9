// Stand-in for NeoForge's PacketDistributor: sends payloads to a player's client or to the server.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * A player other than the connected one gets nothing here, and no error is raised.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.toClient(player, payload);
        for (CustomPacketPayload p : more) NetworkRegistry.toClient(player, p);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        NetworkRegistry.toServer(payload);
        for (CustomPacketPayload p : more) NetworkRegistry.toServer(p);
    }
}
