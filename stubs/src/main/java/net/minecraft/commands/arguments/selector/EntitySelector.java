// Stand-in for Minecraft's EntitySelector: a player name or @s/@a/@p, resolved against the source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String text) {
    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> found = new ArrayList<>();
        switch (text) {
            case "@s" -> { if (source.getPlayer() != null) found.add(source.getPlayer()); }
            case "@a" -> found.addAll(online);
            case "@p" -> {
                // @p here is the source player, or else the first online player, not Minecraft's
                // player nearest the source position.
                if (source.getPlayer() != null) found.add(source.getPlayer());
                else if (!online.isEmpty()) found.add(online.get(0));
            }
            default -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                if (p != null) found.add(p);
            }
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
