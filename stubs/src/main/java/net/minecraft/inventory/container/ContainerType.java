// Stand-in for the game's net.minecraft.inventory.container.ContainerType (the real game is not served by any registry).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.network.PacketBuffer;
import net.minecraftforge.fml.network.IContainerFactory;
import net.minecraftforge.registries.ForgeRegistryEntry;

public class ContainerType<T extends Container> extends ForgeRegistryEntry<ContainerType<?>> {
    private final IContainerFactory<T> factory;

    public ContainerType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    /** The client-side container, built from the extra data the server wrote. */
    public T create(int windowId, PlayerInventory inventory, PacketBuffer extraData) {
        return factory.create(windowId, inventory, extraData);
    }
}
