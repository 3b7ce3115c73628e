// Stand-in for the game's net.minecraft.world.storage.FolderName (the real game is not served by any registry).
package net.minecraft.world.storage;

public class FolderName {
    /** DOT: the world's own folder. */
    public static final FolderName field_237253_i_ = new FolderName(".");
    private final String name;

    public FolderName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }
}
