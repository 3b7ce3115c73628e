// Stand-in for the game's net.minecraft.entity.player.PlayerEntity (the real game is not served by any registry).
package net.minecraft.entity.player;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class PlayerEntity extends Entity {
    public final PlayerInventory inventory;
    private boolean sneaking;

    public PlayerEntity(World world, UUID uuid, String name) {
        super(world, uuid, name);
        this.inventory = new PlayerInventory(this);
    }

    public boolean func_225608_bj_() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }
}
