// Stand-in for Forge's net.minecraftforge.eventbus.EventBus (Forge is not served by any registry).
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalArgumentException("Cannot find the event type of " + consumer);
        }
        add(type, consumer);
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> type, Consumer<?> consumer) {
        listeners.add(new Listener(type, (Consumer<Event>) consumer));
    }

    @Override
    public void register(Object target) {
        // Takes only a Class and only its static @SubscribeEvent methods, while Forge also
        // registers an object's instance methods.
        for (Method m : ((Class<?>) target).getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) {
                add(m.getParameterTypes()[0], event -> {
                    try {
                        m.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                });
            }
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type.isInstance(event)) {
                l.consumer.accept(event);
            }
        }
        // Always false here, while Forge returns whether a cancelable event was cancelled.
        return false;
    }

    private static final class Listener {
        final Class<?> type;
        final Consumer<Event> consumer;

        Listener(Class<?> type, Consumer<Event> consumer) {
            this.type = type;
            this.consumer = consumer;
        }
    }
}
