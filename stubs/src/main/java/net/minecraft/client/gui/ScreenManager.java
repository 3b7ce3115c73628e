// Stand-in for the game's net.minecraft.client.gui.ScreenManager (the real game is not served by any registry).
package net.minecraft.client.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.util.text.ITextComponent;

public class ScreenManager {
    private static final Map<ContainerType<?>, IScreenFactory<?, ?>> FACTORIES = new HashMap<>();

    /** registerFactory: one per container type */
    public static <M extends Container, U extends Screen> void func_216911_a(ContainerType<? extends M> type, IScreenFactory<M, U> factory) {
        if (FACTORIES.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate screen factory for " + type);
        }
    }

    /** The screen that the factory registered for this container's type makes, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static Screen create(ContainerType<?> type, Container container, PlayerInventory inventory, ITextComponent title) {
        IScreenFactory<Container, ?> factory = (IScreenFactory<Container, ?>) FACTORIES.get(type);
        return factory == null ? null : factory.create(container, inventory, title);
    }

    public interface IScreenFactory<T extends Container, U extends Screen> {
        U create(T container, PlayerInventory inventory, ITextComponent title);
    }
}
