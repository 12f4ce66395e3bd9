// Stand-in for Minecraft's Items: the vanilla items the mod and the console name, registered at start.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers a few vanilla items under the minecraft namespace when the class loads; only the
 * diamond sword stacks to one.
 */
public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item BARRIER = register("barrier", 64);
    public static final Item NETHER_STAR = register("nether_star", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);

    private Items() {}

    private static Item register(String name, int stack) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name),
                new Item(new Item.Properties().stacksTo(stack)));
    }
}
