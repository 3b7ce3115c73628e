/*
 * Checks a booted game end to end: that the mod's registry entries, config values, network channel
 * and reload command are in place, and that rejoining finds every ready sound already cached so no
 * file is sent again.
 */
package com.example.soundmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.soundmod.core.ModConfig;
import com.example.soundmod.net.NetworkHandler;
import com.example.soundmod.sounddata.client.ClientSoundCache;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadAndSyncTest {
    @Test
    void modLoadsItsRegistriesConfigChannelAndCommands() {
        Game.start();
        ResourceLocation id = new ResourceLocation("soundmod", "sound_player");
        assertNotNull(ForgeRegistries.BLOCKS.getValue(id));
        assertNotNull(ForgeRegistries.ITEMS.getValue(id));
        assertNotNull(ForgeRegistries.TILE_ENTITIES.getValue(id));
        assertNotNull(ForgeRegistries.CONTAINERS.getValue(id));
        // These match the values Game.start writes into soundmod-common.toml.
        assertEquals(5, ModConfig.TRANSFER_TIMEOUT_SECONDS.get());
        assertEquals(1, ModConfig.AUTO_REINDEX_SECONDS.get());
        assertEquals(19, NetworkHandler.CHANNEL.messageCount());
        assertTrue(Game.run("/soundreload").contains("[chat] customsounds reloaded"));
    }

    @Test
    void loginStreamsMissingFilesAndRejoinReusesTheCache() {
        Game.start();
        ClientSoundCache cache = ClientSoundCache.get();
        assertEquals(ClientSoundCache.Status.AVAILABLE, cache.status("music.boss_theme"));
        assertEquals(ClientSoundCache.Status.AVAILABLE, cache.status("beep"));
        assertEquals(ClientSoundCache.Status.UNSUPPORTED, cache.status("readme"));
        // The resolved file lies in soundmod_cache under the game directory, where
        // ClientSoundCache keeps its files.
        assertTrue(cache.resolveBySoundId("beep").startsWith(Game.gameDir().resolve("soundmod_cache")));
        // With debug logging raised, the manifest handler prints its counts after relog; missing=0
        // means every ready entry resolved from the cache, and no "send begin" text is taken to
        // mean no transfer started.
        String out = Game.run("/sounddebug level 2", "relog", "tick 10", "/sounddebug off");
        assertTrue(out.contains("missing=0"), out);
        assertTrue(!out.contains("send begin"), out);
    }
}
