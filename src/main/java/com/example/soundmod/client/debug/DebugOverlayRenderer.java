/*
 * Draws debug views of the audio sources that the playback service currently holds, but only while
 * the debug flag is on. In the world it outlines each source as a cube around its position, sized
 * by its radius. On the HUD it lists the highest-priority sources as text. Both views read a fresh
 * snapshot every frame and share one colour rule, so a source has the same colour in its box and
 * in its text line.
 */
package com.example.soundmod.client.debug;

import com.example.soundmod.client.audio.AudioPlaybackService;
import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;

import org.lwjgl.openal.AL10;

public final class DebugOverlayRenderer {
    private DebugOverlayRenderer() {
    }

    public static void render(MatrixStack matrixStack, float partialTicks) {
        if (!DebugState.isEnabled()) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null || mc.field_71441_e == null) {
            return;
        }

        // Boxes are built relative to the camera position because the world pass draws in
        // camera-relative space.
        Vector3d camera = mc.field_71460_t.func_215316_n().func_216785_c();
        Collection<AudioPlaybackService.PlayingSourceView> sources = AudioPlaybackService.get().snapshot();
        IRenderTypeBuffer.Impl bufferSource = mc.func_228019_au_().func_228487_b_();
        IVertexBuilder lineBuilder = bufferSource.getBuffer(RenderType.func_228659_m_());

        for (AudioPlaybackService.PlayingSourceView source : sources) {
            float[] color = colorFor(source);
            // This is a cube of side 2 × radius centred on the source: a source at x = 10 with
            // radius 4 and the camera at x = 6 gives minX 0 and maxX 8.
            AxisAlignedBB bb = new AxisAlignedBB(
                    source.x - source.radius - camera.field_72450_a,
                    source.y - source.radius - camera.field_72448_b,
                    source.z - source.radius - camera.field_72449_c,
                    source.x + source.radius - camera.field_72450_a,
                    source.y + source.radius - camera.field_72448_b,
                    source.z + source.radius - camera.field_72449_c
            );
            WorldRenderer.func_228430_a_(matrixStack, lineBuilder, bb,
                    color[0], color[1], color[2], 0.85F);
        }
        // Flushing the line batch here draws all the boxes queued in this pass.
        bufferSource.func_228462_a_(RenderType.func_228659_m_());
    }

    public static void renderHud(MatrixStack matrixStack) {
        if (!DebugState.isEnabled()) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71466_p == null) {
            return;
        }

        Collection<AudioPlaybackService.PlayingSourceView> snapshot = AudioPlaybackService.get().snapshot();
        // The snapshot is copied into a list so it can be sorted, highest priority first.
        List<AudioPlaybackService.PlayingSourceView> sources = new ArrayList<>(snapshot);
        sources.sort((a, b) -> Integer.compare(b.priority, a.priority));
        int x = 8;
        int y = 8;
        mc.field_71466_p.func_243246_a(matrixStack,
                new StringTextComponent("SOUNDDBG Active Sources: " + sources.size()),
                x, y, 0xFFFFFF);
        y += 10;

        // At most 8 sources are listed, one per 10 pixels below the header: with 12 sources the
        // header still reports 12, and the last line sits at y = 88.
        int limit = Math.min(8, sources.size());
        for (int i = 0; i < limit; i++) {
            AudioPlaybackService.PlayingSourceView s = sources.get(i);
            int color = colorIntFor(s);
            String line = String.format("#%d p=%d %s sid=%s st=%s cache=%s%s",
                    i + 1, s.priority, s.sourceId, s.soundId, alStateName(s.alState), s.cacheStatus,
                    s.liveUpdated ? " LIVE-UPDATED" : "");
            mc.field_71466_p.func_243246_a(matrixStack, new StringTextComponent(line), x, y, color);
            y += 10;
        }
    }

    /**
     * Cache status takes precedence over playback state: ERROR or MISSING gives red and
     * TRANSFERRING gives yellow. Otherwise the colour is green while OpenAL reports playing, and
     * cyan for any other state.
     */
    private static float[] colorFor(AudioPlaybackService.PlayingSourceView source) {
        if ("ERROR".equals(source.cacheStatus) || "MISSING".equals(source.cacheStatus)) {
            return new float[]{0.95F, 0.15F, 0.15F};
        }
        if ("TRANSFERRING".equals(source.cacheStatus)) {
            return new float[]{0.95F, 0.85F, 0.2F};
        }
        if (source.alState == AL10.AL_PLAYING) {
            return new float[]{0.2F, 0.9F, 0.25F};
        }
        return new float[]{0.2F, 0.9F, 1.0F};
    }

    private static int colorIntFor(AudioPlaybackService.PlayingSourceView source) {
        float[] c = colorFor(source);
        // Each channel is clamped to 0..1, scaled by 255, truncated and packed as 0xRRGGBB; the
        // red error colour becomes 242, 38, 38, which is 0xF22626.
        int r = (int) (Math.max(0.0F, Math.min(1.0F, c[0])) * 255.0F);
        int g = (int) (Math.max(0.0F, Math.min(1.0F, c[1])) * 255.0F);
        int b = (int) (Math.max(0.0F, Math.min(1.0F, c[2])) * 255.0F);
        return (r << 16) | (g << 8) | b;
    }

    private static String alStateName(int state) {
        if (state == AL10.AL_PLAYING) return "PLAYING";
        if (state == AL10.AL_PAUSED) return "PAUSED";
        if (state == AL10.AL_STOPPED) return "STOPPED";
        if (state == AL10.AL_INITIAL) return "INITIAL";
        // Codes outside the four named states are shown as their decimal value.
        return Integer.toString(state);
    }
}
