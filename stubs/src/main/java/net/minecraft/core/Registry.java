// Stand-in for Minecraft's Registry: ids mapped to entries, both ways.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    Optional<T> getOptional(ResourceLocation id);

    ResourceLocation getKey(T value);

    Set<ResourceLocation> keySet();

    <V extends T> V register(ResourceLocation id, V value);
}
