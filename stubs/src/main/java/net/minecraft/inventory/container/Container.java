// Stand-in for the game's net.minecraft.inventory.container.Container (the real game is not served by any registry).
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;

public abstract class Container {
    private final ContainerType<?> type;
    public final int field_75152_c;

    protected Container(ContainerType<?> type, int id) {
        this.type = type;
        this.field_75152_c = id;
    }

    public ContainerType<?> func_216957_a() {
        return type;
    }

    /** canInteractWith */
    public abstract boolean func_75145_c(PlayerEntity player);
}
