// Stand-in for the game's net.minecraft.client.renderer.GameRenderer (the real game is not served by any registry).
package net.minecraft.client.renderer;

public class GameRenderer {
    private final ActiveRenderInfo activeRenderInfo = new ActiveRenderInfo();

    /** getActiveRenderInfo: the camera */
    public ActiveRenderInfo func_215316_n() {
        return activeRenderInfo;
    }
}
