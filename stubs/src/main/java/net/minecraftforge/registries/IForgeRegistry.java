// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry (Forge is not served by any registry).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public IForgeRegistry(String name) {
        this.name = name;
    }

    public void register(ResourceLocation key, V value) {
        // A repeated key silently replaces the entry here, whereas Forge's registry rejects a name
        // registered twice.
        entries.put(key, value);
    }

    public V getValue(ResourceLocation key) {
        return entries.get(key);
    }

    @Override
    public String toString() {
        return name;
    }
}
