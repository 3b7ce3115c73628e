// Stand-in for the game's net.minecraft.inventory.container.INamedContainerProvider (the real game is not served by any registry).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.util.text.ITextComponent;

public interface INamedContainerProvider {
    /** getDisplayName */
    ITextComponent func_145748_c_();

    Container createMenu(int windowId, PlayerInventory playerInventory, PlayerEntity player);
}
