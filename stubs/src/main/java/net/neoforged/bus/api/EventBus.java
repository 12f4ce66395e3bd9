// Stand-in for NeoForge's event bus implementation: delivers each posted event to the listeners of its type.
package net.neoforged.bus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {}

    private final List<Listener> listeners = new ArrayList<>();

    /**
     * A listener given without its type is offered every event; one of another type fails the cast
     * inside the lambda itself (a hidden frame, so the cast shows as failing here), before the
     * listener's own code runs, and is passed over.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, e -> {
            try {
                ((Consumer<Event>) listener).accept(e);
            } catch (ClassCastException x) {
                StackTraceElement[] st = x.getStackTrace();
                if (st.length == 0 || !(st[0].getClassName().equals(EventBus.class.getName())
                        || st[0].getClassName().contains("$$Lambda"))) throw x;
            }
        }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, e -> ((Consumer<Event>) listener).accept(e)));
    }

    @Override
    public void register(Class<?> subscriber) {
        for (Method m : subscriber.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(null, e);
                } catch (InvocationTargetException x) {
                    if (x.getCause() instanceof RuntimeException r) throw r;
                    throw new IllegalStateException(x.getCause());
                } catch (IllegalAccessException x) {
                    throw new IllegalStateException(x);
                }
            }));
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : new ArrayList<>(listeners)) {
            if (l.type() == null || l.type().isInstance(event)) l.call().accept(event);
        }
        return event;
    }
}
