// Stand-in for Forge's net.minecraftforge.client.event.RenderGameOverlayEvent (Forge is not served by any registry).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's event also has partial ticks, window and element type.
 */
public class RenderGameOverlayEvent extends Event {
    private final MatrixStack matrixStack;

    public RenderGameOverlayEvent(MatrixStack matrixStack) {
        this.matrixStack = matrixStack;
    }

    public MatrixStack getMatrixStack() {
        return matrixStack;
    }

    public static class Text extends RenderGameOverlayEvent {
        public Text(MatrixStack matrixStack) {
            super(matrixStack);
        }
    }
}
