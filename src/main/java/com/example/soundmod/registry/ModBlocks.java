/*
 * Declares the mod's one block, sound_player, on a Forge DeferredRegister under SoundMod.MODID.
 * The supplier builds the SoundPlayerBlock only when the register runs, and SOUND_PLAYER.get()
 * fails before then, which ModItems and ModTileEntities depend on.
 */
package com.example.soundmod.registry;

import com.example.soundmod.SoundMod;
import com.example.soundmod.gameplay.block.SoundPlayerBlock;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, SoundMod.MODID);

    public static final RegistryObject<Block> SOUND_PLAYER = BLOCKS.register("sound_player",
            () -> new SoundPlayerBlock(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(1.5F, 6.0F)));

    private ModBlocks() {
    }
}
