// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus (Forge is not served by any registry).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Registers the static @SubscribeEvent methods of a class. */
    void register(Object target);

    boolean post(Event event);
}
