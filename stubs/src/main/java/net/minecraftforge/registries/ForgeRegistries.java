// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries (Forge is not served by any registry).
package net.minecraftforge.registries;

import java.util.Arrays;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.item.Item;
import net.minecraft.tileentity.TileEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry<>("blocks");
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>("items");
    public static final IForgeRegistry<TileEntityType<?>> TILE_ENTITIES = new IForgeRegistry<>("tile_entities");
    public static final IForgeRegistry<ContainerType<?>> CONTAINERS = new IForgeRegistry<>("containers");

    /** In the order their registry events fire. */
    public static List<IForgeRegistry<?>> all() {
        return Arrays.asList(BLOCKS, ITEMS, TILE_ENTITIES, CONTAINERS);
    }
}
