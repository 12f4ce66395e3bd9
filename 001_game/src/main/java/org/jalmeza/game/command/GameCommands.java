package org.jalmeza.game.command;

import com.mojang.brigadier.CommandDispatcher;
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

import org.jalmeza.game.profile.ProfileConfig;
import org.jalmeza.game.profile.ProfileManager;
import org.jalmeza.game.registry.ModItems;
import org.jalmeza.game.token.TokenManager;
import org.jalmeza.game.token.TokenUnitData;

/**
 * Administrative commands. All require operator permission level 2.
 *
 *   /tokenunit              show the configured currency item
 *   /tokenunit <item>       set the currency item (not air or the master token)
 *   /gametokens add  <t> <n>  add tokens to the targets
 *   /gametokens set  <t> <n>  set the targets' tokens
 */
@EventBusSubscriber(modid = "game")
public final class GameCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        registerProfile(e);
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();

        d.register(Commands.literal("tokenunit")
                .requires(s -> s.hasPermission(2))
                .executes(c -> showUnit(c.getSource()))
                .then(Commands.argument("item", ItemArgument.item(e.getBuildContext()))
                        .executes(c -> setUnit(c.getSource(),
                                ItemArgument.getItem(c, "item").getItem()))));

        d.register(Commands.literal("gametokens")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("add")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount", IntegerArgumentType.integer())
                                        .executes(c -> modify(c, false)))))
                .then(Commands.literal("set")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount",
                                                IntegerArgumentType.integer(0))
                                        .executes(c -> modify(c, true))))));
    }

    private static void registerProfile(RegisterCommandsEvent e) {
        // /gameprofile reload  re-reads the config and re-syncs every online player.
        // /gameprofile addxp <targets> <n>  grants player XP directly.
        e.getDispatcher().register(Commands.literal("gameprofile")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("reload").executes(c -> {
                    ProfileConfig.reload();
                    for (ServerPlayer p : c.getSource().getServer().getPlayerList()
                            .getPlayers()) {
                        ProfileManager.sync(p);
                    }
                    c.getSource().sendSuccess(() -> Component.translatable(
                            "game.command.profile.reloaded"), true);
                    return 1;
                }))
                .then(Commands.literal("addxp")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .then(Commands.argument("amount",
                                                IntegerArgumentType.integer(1))
                                        .executes(c -> {
                                            Collection<ServerPlayer> players =
                                                    EntityArgument.getPlayers(c, "targets");
                                            int amount = IntegerArgumentType.getInteger(c,
                                                    "amount");
                                            for (ServerPlayer p : players) {
                                                ProfileManager.grantXp(p, amount);
                                            }
                                            c.getSource().sendSuccess(() -> Component.translatable(
                                                    "game.command.profile.xp", players.size()),
                                                    true);
                                            return players.size();
                                        })))));
    }

    private static int showUnit(CommandSourceStack src) {
        Item unit = TokenManager.unit(src.getServer());
        src.sendSuccess(() -> Component.translatable(
                "game.command.tokenunit.current", unit.getDescription()), false);
        return 1;
    }

    private static int setUnit(CommandSourceStack src, Item item) {
        if (item == Items.AIR || item == ModItems.MASTER_TOKEN.get()) {
            src.sendFailure(Component.translatable("game.command.tokenunit.invalid"));
            return 0;
        }
        TokenUnitData.get(src.getServer()).setUnit(item);
        for (ServerPlayer p : src.getServer().getPlayerList().getPlayers()) {
            TokenManager.sync(p);
        }
        src.sendSuccess(() -> Component.translatable(
                "game.command.tokenunit.set", item.getDescription()), true);
        return 1;
    }

    private static int modify(
            CommandContext<CommandSourceStack> c, boolean set) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
        int amount = IntegerArgumentType.getInteger(c, "amount");
        for (ServerPlayer p : players) {
            if (set) {
                TokenManager.set(p, amount);
            } else {
                TokenManager.add(p, amount);
            }
        }
        c.getSource().sendSuccess(() -> Component.translatable(
                "game.command.tokens.updated", players.size()), true);
        return players.size();
    }
}
