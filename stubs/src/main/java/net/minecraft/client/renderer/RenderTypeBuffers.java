// Stand-in for the game's net.minecraft.client.renderer.RenderTypeBuffers (the real game is not served by any registry).
package net.minecraft.client.renderer;

public class RenderTypeBuffers {
    private final IRenderTypeBuffer.Impl bufferSource = new IRenderTypeBuffer.Impl();

    /** getBufferSource */
    public IRenderTypeBuffer.Impl func_228487_b_() {
        return bufferSource;
    }
}
