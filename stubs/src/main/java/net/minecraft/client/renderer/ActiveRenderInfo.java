// Stand-in for the game's net.minecraft.client.renderer.ActiveRenderInfo (the real game is not served by any registry).
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.util.math.vector.Vector3d;

/** The camera: first person, at the player's eyes. */
public class ActiveRenderInfo {
    private static final double EYE_HEIGHT = 1.62;

    /** getProjectedView: the camera position */
    public Vector3d func_216785_c() {
        ClientPlayerEntity player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            return new Vector3d(0, 0, 0);
        }
        Vector3d feet = player.func_213303_ch();
        return new Vector3d(feet.field_72450_a, feet.field_72448_b + EYE_HEIGHT, feet.field_72449_c);
    }
}
