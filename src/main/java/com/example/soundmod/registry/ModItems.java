/*
 * Declares the sound_player BlockItem that places ModBlocks.SOUND_PLAYER. Its supplier calls get()
 * on the block, which works because Forge fills the block registry before the item registry.
 */
package com.example.soundmod.registry;

import com.example.soundmod.SoundMod;

import net.minecraft.item.BlockItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemGroup;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, SoundMod.MODID);

    public static final RegistryObject<Item> SOUND_PLAYER = ITEMS.register("sound_player",
            () -> new BlockItem(ModBlocks.SOUND_PLAYER.get(), new Item.Properties().func_200916_a(ItemGroup.field_78026_f)));

    private ModItems() {
    }
}
