/*
 * Hooks Forge server events to drive the sound systems. On login it sends the repository's
 * manifest to the player. On logout it drops that player's state in the transfer manager, the zone
 * manager and the commands. Each server tick advances transfers, then the repository, then zones.
 * Only ServerPlayerEntity instances are handled on login and logout, so other player types pass
 * through untouched.
 */
package com.example.soundmod.core;

import com.example.soundmod.SoundMod;
import com.example.soundmod.command.ModCommands;
import com.example.soundmod.gameplay.zone.ZoneManager;
import com.example.soundmod.net.SoundTransferManager;
import com.example.soundmod.sounddata.server.ServerSoundRepository;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Серверные события жизненного цикла для синхронизации и фоновых тиков.
 */
@Mod.EventBusSubscriber(modid = SoundMod.MODID)
public final class CommonEvents {
    private CommonEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            ServerSoundRepository.get().sendManifestTo((ServerPlayerEntity) event.getPlayer());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getPlayer() instanceof ServerPlayerEntity) {
            ServerPlayerEntity player = (ServerPlayerEntity) event.getPlayer();
            SoundTransferManager.get().clearPlayer(player);
            ZoneManager.clearPlayer(player.func_110124_au());
            ModCommands.clearPlayer(player.func_110124_au());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Returning on every phase except END makes the body run once per server tick instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Guards against ticks seen while ServerLifecycleHooks has no current server.
        if (server == null) {
            return;
        }
        // Тикаем очереди передач для всех подключенных игроков
        for (ServerPlayerEntity player : server.func_184103_al().func_181057_v()) {
            SoundTransferManager.get().tickPlayer(player);
        }
        // Runs after every player's transfer queue has been ticked and before any world's zones
        // are ticked in the same tick.
        ServerSoundRepository.get().tick();
        // Тикаем зоны по всем мирам
        for (ServerWorld world : server.func_212370_w()) {
            ZoneManager.tick(world);
        }
    }
}
