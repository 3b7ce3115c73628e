/*
 * Connects client-only behaviour to Forge. During client setup it maps the sound player container
 * type to its screen. On the game bus it advances audio playback once per client tick and passes
 * each world and HUD render pass to the debug overlay. The outer class listens on the mod bus and
 * the nested class on the game bus.
 */
package com.example.soundmod.client;

import com.example.soundmod.SoundMod;
import com.example.soundmod.client.audio.AudioPlaybackService;
import com.example.soundmod.client.debug.DebugOverlayRenderer;
import com.example.soundmod.client.screen.SoundPlayerScreen;
import com.example.soundmod.gameplay.container.SoundPlayerContainer;
import com.example.soundmod.registry.ModContainers;

import net.minecraft.client.gui.ScreenManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = SoundMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientHooks {
    private ClientHooks() {
    }

    public static void register() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The factory casts to SoundPlayerContainer, so the registered container type must produce
        // that class.
        ScreenManager.func_216911_a(ModContainers.SOUND_PLAYER.get(),
                (container, inventory, title) -> new SoundPlayerScreen((SoundPlayerContainer) container, inventory, title));
    }

    @Mod.EventBusSubscriber(modid = SoundMod.MODID, value = Dist.CLIENT)
    public static class ClientForgeEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client ticks fire in both START and END phases; checking END makes playback advance
            // once per tick, after the game's own update.
            if (event.phase == TickEvent.Phase.END) {
                AudioPlaybackService.get().tick();
            }
        }

        @SubscribeEvent
        public static void onRenderWorld(RenderWorldLastEvent event) {
            DebugOverlayRenderer.render(event.getMatrixStack(), event.getPartialTicks());
        }

        @SubscribeEvent
        public static void onRenderHud(RenderGameOverlayEvent.Text event) {
            DebugOverlayRenderer.renderHud(event.getMatrixStack());
        }
    }
}
