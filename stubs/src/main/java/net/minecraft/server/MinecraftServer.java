// Stand-in for the game's net.minecraft.server.MinecraftServer (the real game is not served by any registry).
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.UUID;

import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.management.PlayerList;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/** The integrated server: one world, its players, its commands. */
public class MinecraftServer {
    private final Path worldDir;
    private final ServerWorld world;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer(File gameDir, String worldName) {
        this.worldDir = gameDir.toPath().resolve("saves").resolve(worldName);
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.world = new ServerWorld(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new FMLServerStartedEvent(this));
    }

    public void stop() {
        for (ServerPlayerEntity player : playerList.func_181057_v()) {
            logout(player);
        }
        MinecraftForge.EVENT_BUS.post(new FMLServerStoppingEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** getWorldPath */
    public Path func_240776_a_(FolderName folder) {
        return worldDir.resolve(folder.getFileName());
    }

    /** getPlayerList */
    public PlayerList func_184103_al() {
        return playerList;
    }

    /** getWorlds */
    public Iterable<ServerWorld> func_212370_w() {
        // Only the one world is returned here, while the game's server returns every loaded
        // dimension.
        return Collections.singletonList(world);
    }

    public ServerWorld getWorld() {
        return world;
    }

    public Commands getCommandManager() {
        return commands;
    }

    public ServerPlayerEntity getPlayerByName(String name) {
        for (ServerPlayerEntity player : playerList.func_181057_v()) {
            if (player.func_195047_I_().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayerEntity login(UUID uuid, String name, double x, double y, double z) {
        ServerPlayerEntity player = new ServerPlayerEntity(world, uuid, name);
        player.setPosition(x, y, z);
        playerList.func_181057_v().add(player);
        NetworkRegistry.connection = player;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayerEntity player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.func_181057_v().remove(player);
        if (NetworkRegistry.connection == player) {
            NetworkRegistry.connection = null;
        }
    }

    /**
     * Ticks run on the caller's thread only when tick is called, whereas the game's server ticks
     * itself in a loop on its own thread.
     */
    public void tick() {
        NetworkRegistry.drain(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        world.tickTiles();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
