// Stand-in for the game's net.minecraft.item.ItemGroup (the real game is not served by any registry).
package net.minecraft.item;

public class ItemGroup {
    /** MISC */
    public static final ItemGroup field_78026_f = new ItemGroup();
}
