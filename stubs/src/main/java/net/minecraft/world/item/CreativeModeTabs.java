// Stand-in for Minecraft's CreativeModeTabs: the keys of the vanilla creative tabs.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = ResourceKey.create(
            ResourceLocation.fromNamespaceAndPath("minecraft", "creative_mode_tab"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "tools_and_utilities"));

    private CreativeModeTabs() {}
}
