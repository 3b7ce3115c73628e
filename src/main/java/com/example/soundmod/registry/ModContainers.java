/*
 * Declares the sound_player container type on a Forge DeferredRegister under SoundMod.MODID.
 * IForgeContainerType.create takes SoundPlayerContainer::new as a factory receiving a window id,
 * the player inventory and a PacketBuffer of extra data, so the container constructor must match
 * that shape.
 */
package com.example.soundmod.registry;

import com.example.soundmod.SoundMod;
import com.example.soundmod.gameplay.container.SoundPlayerContainer;

import net.minecraft.inventory.container.ContainerType;
import net.minecraftforge.common.extensions.IForgeContainerType;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModContainers {
    public static final DeferredRegister<ContainerType<?>> CONTAINERS = DeferredRegister.create(ForgeRegistries.CONTAINERS, SoundMod.MODID);

    public static final RegistryObject<ContainerType<SoundPlayerContainer>> SOUND_PLAYER = CONTAINERS.register("sound_player",
            () -> IForgeContainerType.create(SoundPlayerContainer::new));

    private ModContainers() {
    }
}
