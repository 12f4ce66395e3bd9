// Stand-in for NeoForge's IEventBus: listeners by event type, and posting events to them.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Registers the static {@link SubscribeEvent} methods of a class. */
    void register(Class<?> subscriber);

    <T extends Event> T post(T event);
}
