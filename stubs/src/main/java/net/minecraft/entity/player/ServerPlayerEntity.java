// Stand-in for the game's net.minecraft.entity.player.ServerPlayerEntity (the real game is not served by any registry).
package net.minecraft.entity.player;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;

public class ServerPlayerEntity extends PlayerEntity {
    public final MinecraftServer server;
    private final int permissionLevel;

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, UUID uuid, String name, int permissionLevel) {
        super(world, uuid, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** sendMessage: chat to this player. */
    public void func_145747_a(ITextComponent text, UUID sender) {
        System.out.println("[chat] " + text.getString());
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public ServerWorld getServerWorld() {
        return (ServerWorld) field_70170_p;
    }
}
