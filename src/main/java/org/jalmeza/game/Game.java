/*
 * Mod entry point. The constructor registers the item and attachment registers on the mod event
 * bus, and adds listeners for network registration and creative-tab building. addCreative puts
 * both token items into the tools-and-utilities tab, and id builds resource locations in the mod's
 * "game" namespace.
 */
package org.jalmeza.game;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.jalmeza.game.network.ModNetwork;
import org.jalmeza.game.registry.ModAttachments;
import org.jalmeza.game.registry.ModItems;

@Mod("game")
public class Game {
    public static final String MODID = "game";

    public Game(IEventBus modBus) {
        ModItems.ITEMS.register(modBus);
        ModAttachments.ATTACHMENTS.register(modBus);
        modBus.addListener(ModNetwork::register);
        modBus.addListener(Game::addCreative);
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent e) {
        if (e.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            e.accept(ModItems.MASTER_TOKEN.get());
            e.accept(ModItems.GAME_TOKEN.get());
        }
    }

    public static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath(MODID, path); }
}
