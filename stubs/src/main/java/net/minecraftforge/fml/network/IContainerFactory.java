// Stand-in for the game's net.minecraftforge.fml.network.IContainerFactory (the real game is not served by any registry).
package net.minecraftforge.fml.network;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.network.PacketBuffer;

public interface IContainerFactory<T extends Container> {
    T create(int windowId, PlayerInventory inv, PacketBuffer data);
}
