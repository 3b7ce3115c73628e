// Stand-in for the game's net.minecraft.item.Item (the real game is not served by any registry).
package net.minecraft.item;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Item extends ForgeRegistryEntry<Item> {
    protected final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        private ItemGroup group;

        /** group */
        public Properties func_200916_a(ItemGroup group) {
            this.group = group;
            return this;
        }
    }
}
