// Stand-in for Minecraft's HolderLookup: lookups into the game's registries.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Access to every registry, handed to codecs and saved data. */
    interface Provider {
    }
}
