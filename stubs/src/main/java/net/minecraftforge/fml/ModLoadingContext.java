// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext (Forge is not served by any registry).
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** The configs registered so far, by file name (<modid>-<type>.toml). */
    public final Map<String, ForgeConfigSpec> configs = new LinkedHashMap<>();
    String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.put(activeModId + "-" + type.extension() + ".toml", spec);
    }
}
