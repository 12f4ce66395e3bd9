// Stand-in for Minecraft's BuiltInRegistries: the item registry.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Only the item registry here; Minecraft's class holds many more, such as blocks.
 */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM =
            new MappedRegistry<>(ResourceLocation.fromNamespaceAndPath("minecraft", "air"));

    private BuiltInRegistries() {}
}
