// Stand-in for the game's net.minecraft.client.world.ClientWorld (the real game is not served by any registry).
package net.minecraft.client.world;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;

public class ClientWorld extends World {
    public ClientWorld() {
        super(true);
    }

    @Override
    public List<? extends PlayerEntity> getPlayers() {
        PlayerEntity player = Minecraft.func_71410_x().field_71439_g;
        return player == null ? Collections.<PlayerEntity>emptyList() : Collections.singletonList(player);
    }

    /** The client's game time follows the server's. */
    public void setGameTime(long time) {
        this.gameTime = time;
    }
}
