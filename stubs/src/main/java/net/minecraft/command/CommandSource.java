// Stand-in for the game's net.minecraft.command.CommandSource (the real game is not served by any registry).
package net.minecraft.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.server.ServerWorld;

/** Who runs a command: a player, or the server console when player is null. */
public class CommandSource {
    private static final UUID NO_SENDER = new UUID(0L, 0L);
    private final MinecraftServer server;
    private final ServerWorld world;
    private final ServerPlayerEntity player;
    private final int level;

    public CommandSource(MinecraftServer server, ServerWorld world, @Nullable ServerPlayerEntity player, int level) {
        this.server = server;
        this.world = world;
        this.player = player;
        this.level = level;
    }

    public boolean func_197034_c(int level) {
        return this.level >= level;
    }

    public ServerWorld func_197023_e() {
        return world;
    }

    public MinecraftServer func_197028_i() {
        return server;
    }

    public ServerPlayerEntity func_197035_h() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** The player's position; the console stands at the origin. */
    public Vector3d getPos() {
        return player != null ? player.func_213303_ch() : new Vector3d(0, 0, 0);
    }

    /**
     * The allowLogging flag is ignored here; in the game it also lets the feedback be relayed to
     * operators and the server log.
     */
    public void func_197030_a(ITextComponent message, boolean allowLogging) {
        send(message.getString());
    }

    /**
     * Errors get a plain "error: " prefix here, where the game shows them in red instead.
     */
    public void func_197021_a(ITextComponent message) {
        send("error: " + message.getString());
    }

    private void send(String text) {
        if (player != null) {
            player.func_145747_a(new StringTextComponent(text), NO_SENDER);
        } else {
            System.out.println("[console] " + text);
        }
    }
}
