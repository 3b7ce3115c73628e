// Stand-in for the game's net.minecraft.entity.player.PlayerInventory (the real game is not served by any registry).
package net.minecraft.entity.player;

public class PlayerInventory {
    public final PlayerEntity field_70458_d;

    public PlayerInventory(PlayerEntity player) {
        this.field_70458_d = player;
    }
}
