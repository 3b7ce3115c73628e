// Stand-in for the game's net.minecraftforge.registries.ForgeRegistryEntry (the real game is not served by any registry).
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public abstract class ForgeRegistryEntry<V> {
    private ResourceLocation registryName;

    public final V setRegistryName(ResourceLocation name) {
        this.registryName = name;
        @SuppressWarnings("unchecked")
        V self = (V) this;
        return self;
    }

    public final ResourceLocation getRegistryName() {
        return registryName;
    }
}
