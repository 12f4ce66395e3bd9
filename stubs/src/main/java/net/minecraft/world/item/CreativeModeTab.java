// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab, filled through its Output.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        void accept(ItemLike item);
    }
}
