// Stand-in for the game's net.minecraft.world.server.ServerWorld (the real game is not served by any registry).
package net.minecraft.world.server;

import java.util.List;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;

public class ServerWorld extends World {
    private final MinecraftServer server;

    public ServerWorld(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getPlayers */
    public List<ServerPlayerEntity> func_217369_A() {
        return server.func_184103_al().func_181057_v();
    }

    @Override
    public List<ServerPlayerEntity> getPlayers() {
        return func_217369_A();
    }
}
