// Stand-in for the game's net.minecraft.entity.player.ServerPlayerEntity (the real game is not served by any registry).
package net.minecraft.entity.player;

import java.util.UUID;

import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;

public class ServerPlayerEntity extends PlayerEntity {
    public ServerPlayerEntity(ServerWorld world, UUID uuid, String name) {
        super(world, uuid, name);
    }

    /** sendMessage: chat to this player. */
    public void func_145747_a(ITextComponent text, UUID sender) {
        System.out.println("[chat] " + text.getString());
    }
}
