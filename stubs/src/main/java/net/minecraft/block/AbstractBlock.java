// Stand-in for the game's net.minecraft.block.AbstractBlock (the real game is not served by any registry).
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraftforge.registries.ForgeRegistryEntry;

public abstract class AbstractBlock extends ForgeRegistryEntry<Block> {
    protected final Properties properties;

    public AbstractBlock(Properties properties) {
        this.properties = properties;
    }

    /**
     * Holds only material, hardness and resistance; the game's Properties also carry sound type,
     * light level and other settings.
     */
    public static class Properties {
        private final Material material;
        private float hardness;
        private float resistance;

        private Properties(Material material) {
            this.material = material;
        }

        /** create */
        public static Properties func_200945_a(Material material) {
            return new Properties(material);
        }

        /** hardnessAndResistance */
        public Properties func_200948_a(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }
    }
}
