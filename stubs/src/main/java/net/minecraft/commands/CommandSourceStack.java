// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console) and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import host.Out;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** A player's source, or the server console's when {@code player} is null. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** The console has every permission; a player has its own. */
    public boolean hasPermission(int level) {
        return player == null || player.hasPermissions(level);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        reply(message.get().getString());
    }

    public void sendFailure(Component message) {
        reply(message.getString());
    }

    private void reply(String text) {
        Out.line(player == null ? "[console] " + text : "[chat " + player.getGameProfile().getName() + "] " + text);
    }
}
