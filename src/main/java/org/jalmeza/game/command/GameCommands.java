/*
 * Registers operator-only Brigadier commands, each requiring permission level 2, when the server
 * fires its command-registration event. They reload the game and profile configs, show or change
 * the token unit item, grant profile XP, and add to or set player token counts. Every reload or
 * unit change is followed by a loop over all connected players that re-sends the affected state,
 * so clients get the new values without rejoining. Multi-target handlers apply the change to each
 * player and return the number of targets. Numeric bounds are enforced by the argument types, not
 * by the handlers.
 */
package org.jalmeza.game.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jalmeza.game.config.GameConfig;
import org.jalmeza.game.profile.ProfileConfig;
import org.jalmeza.game.profile.ProfileManager;
import org.jalmeza.game.registry.ModItems;
import org.jalmeza.game.token.TokenManager;
import org.jalmeza.game.token.TokenUnitData;

/** Admin commands: /gameconfig reload, /gameprofile reload|addxp, /tokenunit, /gametokens add|set. */
@EventBusSubscriber(modid = "game")
public final class GameCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        // The /gameprofile tree is built in its own method but registered on the same dispatcher
        // as the trees below.
        registerProfile(e);
        e.getDispatcher().register(Commands.literal("gameconfig")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("reload").executes(c -> {
                    // Must run before the sync loop, or players would receive the values that were
                    // loaded before the reload.
                    GameConfig.reload();
                    // Re-send the new limits to every connected player.
                    for (ServerPlayer p : c.getSource().getServer().getPlayerList().getPlayers()) {
                        GameConfig.sync(p);
                    }
                    // Passing true also broadcasts the confirmation to other operators and the
                    // server log.
                    c.getSource().sendSuccess(() -> Component.translatable("game.command.config.reloaded"), true);
                    return 1;
                })));
        // Without an argument this only reports the current unit; with an item argument it tries
        // to replace it, and the build context lets the item argument resolve registry entries.
        e.getDispatcher().register(Commands.literal("tokenunit")
                .requires(s -> s.hasPermission(2))
                .executes(c -> showUnit(c.getSource()))
                .then(Commands.argument("item", ItemArgument.item(e.getBuildContext()))
                        .executes(c -> setUnit(c.getSource(), ItemArgument.getItem(c, "item").getItem()))));
        // The bounds differ: add accepts any int, including negatives, so "add @a -5" parses; set
        // requires at least 0, so "set @a -5" is rejected by the parser before modify runs.
        e.getDispatcher().register(Commands.literal("gametokens")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("add")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer())
                                        .executes(c -> modify(c, false)))))
                .then(Commands.literal("set")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(c -> modify(c, true))))));
    }

    /**
     * Builds /gameprofile, whose reload follows the /gameconfig pattern of reload, then per-player
     * sync, then a broadcast confirmation; addxp rejects amounts below 1 at parse time.
     */
    private static void registerProfile(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.literal("gameprofile")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("reload").executes(c -> {
                    ProfileConfig.reload();
                    for (ServerPlayer p : c.getSource().getServer().getPlayerList().getPlayers()) {
                        ProfileManager.sync(p);
                    }
                    c.getSource().sendSuccess(() -> Component.translatable("game.command.profile.reloaded"), true);
                    return 1;
                }))
                .then(Commands.literal("addxp")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(c -> {
                            // Resolving the selector throws a CommandSyntaxException when it
                            // matches no players, so the loop never runs on an empty target list.
                            var players = EntityArgument.getPlayers(c, "targets");
                            int amount = IntegerArgumentType.getInteger(c, "amount");
                            for (ServerPlayer p : players) {
                                ProfileManager.grantXp(p, amount);
                            }
                            c.getSource().sendSuccess(() -> Component.translatable(
                                    "game.command.profile.xp", players.size()), true);
                            // The result is the target count, for example 3 for three matched
                            // players, which command blocks or execute store can read.
                            return players.size();
                        })))));
    }

    private static int showUnit(CommandSourceStack src) {
        Item unit = TokenManager.unit(src.getServer());
        // Passing false keeps this query-only reply visible to the sender alone.
        src.sendSuccess(() -> Component.translatable("game.command.tokenunit.current", unit.getDescription()), false);
        return 1;
    }

    private static int setUnit(CommandSourceStack src, Item item) {
        // Air and the master token are refused as units; returning 0 leaves the stored unit
        // untouched.
        if (item == Items.AIR
                || item == ModItems.MASTER_TOKEN.get()) {
            src.sendFailure(Component.translatable("game.command.tokenunit.invalid"));
            return 0;
        }
        // The unit is stored in server-wide data, and every online player is then re-synced so
        // their view of the unit matches.
        TokenUnitData.get(src.getServer()).setUnit(item);
        for (ServerPlayer p : src.getServer().getPlayerList().getPlayers()) {
            TokenManager.sync(p);
        }
        src.sendSuccess(() -> Component.translatable("game.command.tokenunit.set", item.getDescription()), true);
        return 1;
    }

    /**
     * One handler serves both subcommands; the set flag chooses between overwriting with
     * TokenManager.set and adjusting with TokenManager.add for each target.
     */
    private static int modify(CommandContext<CommandSourceStack> c, boolean set) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
        int amount = IntegerArgumentType.getInteger(c, "amount");
        for (ServerPlayer p : players) {
            if (set) {
                TokenManager.set(p, amount);
            } else {
                TokenManager.add(p, amount);
            }
        }
        c.getSource().sendSuccess(() -> Component.translatable("game.command.tokens.updated", players.size()), true);
        return players.size();
    }
}
