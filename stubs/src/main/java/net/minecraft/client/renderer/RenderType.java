// Stand-in for the game's net.minecraft.client.renderer.RenderType (the real game is not served by any registry).
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType();

    /** getLines */
    public static RenderType func_228659_m_() {
        return LINES;
    }
}
