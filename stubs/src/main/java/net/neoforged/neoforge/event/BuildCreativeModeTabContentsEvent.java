// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: collects the items of one creative tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

/**
 * Each accepted item is appended to one list, duplicates included, with no split into parent-tab
 * and search-tab entries, unlike NeoForge, which keeps those apart.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tab;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tab) {
        this.tab = tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tab;
    }

    @Override
    public void accept(ItemLike item) {
        entries.add(new ItemStack(item));
    }

    public List<ItemStack> getEntries() {
        return entries;
    }
}
