/*
 * Wires the mod into Forge at load time: the constructor registers the block, item, tile entity
 * and container registries and the common config, and hooks listeners on both the mod bus and the
 * game bus. Network channels are set up during common setup. The server sound repository is bound
 * to the server when it starts and released when it stops, so it only holds a server between those
 * two events. Commands are added whenever the game fires its command registration event.
 */
package com.example.soundmod;

import com.example.soundmod.client.ClientHooks;
import com.example.soundmod.command.ModCommands;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.registry.ModBlocks;
import com.example.soundmod.registry.ModContainers;
import com.example.soundmod.registry.ModItems;
import com.example.soundmod.registry.ModTileEntities;
import com.example.soundmod.sounddata.server.ServerSoundRepository;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SoundMod.MODID)
public class SoundMod {
    public static final String MODID = "soundmod";
    public static final Logger LOGGER = LogManager.getLogger();

    public SoundMod() {
        // Deferred registries are attached to the mod bus here, in the constructor, so they are in
        // place before the registry events fire.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModTileEntities.TILES.register(modBus);
        ModContainers.CONTAINERS.register(modBus);

        modBus.addListener(this::commonSetup);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, com.example.soundmod.core.ModConfig.SPEC);

        MinecraftForge.EVENT_BUS.addListener(this::onServerStarted);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStopping);
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // The supplier indirection keeps the client-only hook class from being loaded on a
        // dedicated server.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientHooks::register);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs channel registration on the main thread rather than on the parallel
        // setup thread.
        event.enqueueWork(NetworkHandler::register);
    }

    private void onServerStarted(FMLServerStartedEvent event) {
        ServerSoundRepository.get().bindServer(event.getServer());
    }

    private void onServerStopping(FMLServerStoppingEvent event) {
        ServerSoundRepository.get().unbindServer();
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        ModCommands.register(event.getDispatcher());
    }
}
