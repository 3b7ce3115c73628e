// Stand-in for the game's net.minecraft.client.renderer.IRenderTypeBuffer (the real game is not served by any registry).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.IVertexBuilder;

public interface IRenderTypeBuffer {
    IVertexBuilder getBuffer(RenderType type);

    /** The frame's buffers; shapes are recorded as they are drawn, so finishing has nothing left to do. */
    class Impl implements IRenderTypeBuffer {
        private final IVertexBuilder builder = new IVertexBuilder() {
        };

        @Override
        public IVertexBuilder getBuffer(RenderType type) {
            return builder;
        }

        /** finish */
        public void func_228462_a_(RenderType type) {
        }
    }
}
