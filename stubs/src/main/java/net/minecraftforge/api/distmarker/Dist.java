// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist (Forge is not served by any registry).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
