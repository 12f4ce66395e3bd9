/*
 * Registers the /pass command tree. The bare form works for any player source, while create,
 * config and reload require permission level 2. Each action ends by calling PassManager.sync with
 * a mode number and an optional pass id. Create validates through PassManager and then opens the
 * new pass for the calling player, the same way config does for an existing id. Reload re-reads
 * the pass data and re-syncs every online player.
 */
package org.jalmeza.game.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jalmeza.game.pass.PassManager;

@EventBusSubscriber(modid = "game")
public final class PassCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        // The lambda runs on each suggestion request, so ids added by create or reload show up
        // without registering the command again.
        var ids = (SuggestionProvider<CommandSourceStack>)
                (ctx, b) -> SharedSuggestionProvider.suggest(PassManager.ids(), b);
        // These are only hints; type is a free word, and any value is accepted and then normalised
        // in create.
        var types = (SuggestionProvider<CommandSourceStack>)
                (ctx, b) -> SharedSuggestionProvider.suggest(List.of("level", "daily"), b);
        e.getDispatcher().register(Commands.literal("pass")
                .executes(c -> {
                    // getPlayerOrException throws for a non-player source such as the console, so
                    // the bare command fails there.
                    PassManager.sync(c.getSource().getPlayerOrException(), 1, null);
                    return 1;
                })
                .then(Commands.literal("create").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(c -> create(c.getSource(),
                                        StringArgumentType.getString(c, "id"), "level"))
                                .then(Commands.argument("type", StringArgumentType.word()).suggests(types)
                                        .executes(c -> create(c.getSource(),
                                                StringArgumentType.getString(c, "id"),
                                                StringArgumentType.getString(c, "type"))))))
                .then(Commands.literal("config").requires(s -> s.hasPermission(2))
                        .then(Commands.argument("id", StringArgumentType.word()).suggests(ids)
                                .executes(c -> {
                                    ServerPlayer p = c.getSource().getPlayerOrException();
                                    String id = StringArgumentType.getString(c, "id");
                                    // An unknown id is reported and returns 0 before any sync, so
                                    // sync here only ever receives an existing id.
                                    if (PassManager.get(id) == null) {
                                        c.getSource().sendFailure(
                                                Component.translatable("game.pass.unavailable"));
                                        return 0;
                                    }
                                    PassManager.sync(p, 2, id);
                                    return 1;
                                })))
                .then(Commands.literal("reload").requires(s -> s.hasPermission(2))
                        .executes(c -> {
                            // Reload comes first so the per-player sync below sends the freshly
                            // loaded passes.
                            PassManager.reload();
                            for (ServerPlayer p : c.getSource().getServer().getPlayerList().getPlayers()) {
                                PassManager.sync(p, 0, null);
                            }
                            c.getSource().sendSuccess(() -> Component.translatable("game.pass.reloaded"), true);
                            return 1;
                        })));
    }

    private static int create(CommandSourceStack src, String id, String type)
            throws CommandSyntaxException {
        // Any value other than "daily", ignoring case, becomes "level": "DAILY" gives "daily", and
        // "weekly" gives "level". Omitting type also yields "level" through the shorter branch
        // above.
        String t = "daily".equalsIgnoreCase(type) ? "daily" : "level";
        // A null result means success; anything else is an error text that is shown together with
        // the id.
        String err = PassManager.create(id, t);
        if (err != null) {
            src.sendFailure(Component.translatable("game.pass.create_failed", id, err));
            return 0;
        }
        src.sendSuccess(() -> Component.translatable("game.pass.created", id), true);
        // Open the new pass for the admin, as /pass config <id> does; the console has no screen.
        ServerPlayer p = src.getPlayer();
        if (p != null) PassManager.sync(p, 2, id);
        return 1;
    }
}
