// Stand-in for Forge's net.minecraftforge.fml.RegistryObject (Forge is not served by any registry).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraft.util.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;

    public RegistryObject(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return value;
    }

    /**
     * Not in Forge, whose RegistryObject refreshes its value from the registry.
     */
    public void fill(T value) {
        this.value = value;
    }
}
