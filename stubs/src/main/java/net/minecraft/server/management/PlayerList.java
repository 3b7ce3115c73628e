// Stand-in for the game's net.minecraft.server.management.PlayerList (the real game is not served by any registry).
package net.minecraft.server.management;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.player.ServerPlayerEntity;

public class PlayerList {
    private final List<ServerPlayerEntity> players = new CopyOnWriteArrayList<>();

    /** getPlayers */
    public List<ServerPlayerEntity> func_181057_v() {
        return players;
    }
}
