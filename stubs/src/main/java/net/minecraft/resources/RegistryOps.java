// Stand-in for Minecraft's RegistryOps: another format's ops with the registries at hand; it delegates.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    private RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        // Drops the registries; Minecraft's RegistryOps keeps them for codecs that look up
        // registry entries.
        return new RegistryOps<>(delegate);
    }

    @Override
    public T createNumeric(Number n) {
        return delegate.createNumeric(n);
    }

    @Override
    public T createString(String s) {
        return delegate.createString(s);
    }

    @Override
    public T createList(List<T> items) {
        return delegate.createList(items);
    }

    @Override
    public T createMap(Map<String, T> entries) {
        return delegate.createMap(entries);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<List<T>> getList(T input) {
        return delegate.getList(input);
    }

    @Override
    public DataResult<Map<String, T>> getMap(T input) {
        return delegate.getMap(input);
    }
}
