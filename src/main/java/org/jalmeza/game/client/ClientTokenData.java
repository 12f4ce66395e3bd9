package org.jalmeza.game.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jalmeza.game.Game;
import org.jalmeza.game.registry.ModItems;

/** Client singleton for the player's current token balance and chosen currency item. */
public final class ClientTokenData {
    public static long balance = 0L;
    public static ResourceLocation unit = Game.id("game_token");

    private ClientTokenData() {}

    public static void update(long newBalance, ResourceLocation newUnit) {
        balance = newBalance;
        unit = newUnit;
    }

    /** Resolved item for rendering icons; falls back to built-in if unit no longer registered. */
    public static Item unitItem() {
        return BuiltInRegistries.ITEM.getOptional(unit)
                .filter(i -> i != Items.AIR)
                .orElse(ModItems.GAME_TOKEN.get());
    }
}
