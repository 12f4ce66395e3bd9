// Stand-in for Minecraft's ServerPlayer: a connected player on the server; what it is sent prints on the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import host.Out;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), new GameProfile(offlineId(name), name));
        this.server = server;
    }

    /** The id an offline-mode server gives a name, so the same name finds its data again. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getPlayerList().isOp(getGameProfile()) ? level <= 4 : level <= 0;
    }

    @Override
    public void sendSystemMessage(Component message) {
        Out.line("[chat " + getGameProfile().getName() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Out.line("[" + (actionBar ? "actionbar " : "chat ") + getGameProfile().getName() + "] " + message.getString());
    }
}
