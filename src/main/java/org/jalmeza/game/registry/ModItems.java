/*
 * Registers the mod's two items under the game namespace through a deferred register.
 */
package org.jalmeza.game.registry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jalmeza.game.item.MasterTokenItem;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("game");

    /**
     * The supplier runs only at registration time. The master token stacks to one, has epic rarity
     * and survives fire.
     */
    public static final DeferredItem<MasterTokenItem> MASTER_TOKEN = ITEMS.register("master_token",
            () -> new MasterTokenItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<Item> GAME_TOKEN = ITEMS.registerSimpleItem("game_token",
            new Item.Properties());

    private ModItems() {}
}
