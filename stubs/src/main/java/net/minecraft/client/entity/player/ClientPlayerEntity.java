// Stand-in for the game's net.minecraft.client.entity.player.ClientPlayerEntity (the real game is not served by any registry).
package net.minecraft.client.entity.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.PlayerEntity;

public class ClientPlayerEntity extends PlayerEntity {
    public ClientPlayerEntity(ClientWorld world, UUID uuid, String name) {
        super(world, uuid, name);
    }

    /** closeScreen */
    public void func_71053_j() {
        Minecraft.func_71410_x().func_147108_a(null);
    }
}
