/*
 * Declares the sound_player tile entity type, created by SoundPlayerTileEntity::new and tied to
 * the ModBlocks.SOUND_PLAYER block. Its supplier reads that block, so it relies on block
 * registration having run first, as Forge orders it.
 */
package com.example.soundmod.registry;

import com.example.soundmod.SoundMod;
import com.example.soundmod.gameplay.tile.SoundPlayerTileEntity;

import net.minecraft.tileentity.TileEntityType;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModTileEntities {
    public static final DeferredRegister<TileEntityType<?>> TILES = DeferredRegister.create(ForgeRegistries.TILE_ENTITIES, SoundMod.MODID);

    public static final RegistryObject<TileEntityType<SoundPlayerTileEntity>> SOUND_PLAYER_TILE = TILES.register("sound_player",
            () -> TileEntityType.Builder.func_223042_a(SoundPlayerTileEntity::new, ModBlocks.SOUND_PLAYER.get()).func_206865_a(null));

    private ModTileEntities() {
    }
}
