// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig (Forge is not served by any registry).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
