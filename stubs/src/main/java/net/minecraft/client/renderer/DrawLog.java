// Part of the stand-in, no game class: what a frame draws is recorded here instead of rasterised.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.math.AxisAlignedBB;

/**
 * One line per item, in drawing order: text, fill, button, field, tooltip, box. Positions are in the scaled window
 * (640x360); text and fills that start outside it are not seen and so not kept. Boxes are camera-relative.
 */
public final class DrawLog {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static final int LINE_HEIGHT = 9;
    private static final List<String> LINES = new ArrayList<>();

    private DrawLog() {
    }

    /** Starts a frame: forgets what was drawn before. */
    public static void begin() {
        LINES.clear();
    }

    public static List<String> lines() {
        return new ArrayList<>(LINES);
    }

    /** The frame so far, one item per line, each ending in a newline. */
    public static String print() {
        StringBuilder sb = new StringBuilder();
        for (String line : LINES) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public static void text(MatrixStack ms, float x, float y, int color, String text) {
        double ax = x + ms.offset()[0];
        double ay = y + ms.offset()[1];
        if (ax < WIDTH && ay < HEIGHT && ay > -LINE_HEIGHT) {
            LINES.add(String.format("text %s,%s #%06x \"%s\"", num(ax), num(ay), color & 0xFFFFFF, text));
        }
    }

    public static void fill(MatrixStack ms, int x1, int y1, int x2, int y2, int argb) {
        double ax = Math.min(x1, x2) + ms.offset()[0];
        double ay = Math.min(y1, y2) + ms.offset()[1];
        double bx = Math.max(x1, x2) + ms.offset()[0];
        double by = Math.max(y1, y2) + ms.offset()[1];
        if (ax < WIDTH && ay < HEIGHT && bx > 0 && by > 0 && ax < bx && ay < by) {
            LINES.add(String.format("fill [%s,%s %s,%s] #%08x", num(ax), num(ay), num(bx), num(by), argb));
        }
    }

    /** kind: button or field; label: its message or text; state: e.g. "active", "focused". */
    public static void widget(MatrixStack ms, String kind, int x, int y, int w, int h, String label, String state) {
        LINES.add(String.format("%s [%s,%s %d %d] \"%s\"%s", kind, num(x + ms.offset()[0]), num(y + ms.offset()[1]),
                w, h, label, state.isEmpty() ? "" : " " + state));
    }

    public static void tooltip(MatrixStack ms, int x, int y, String text) {
        LINES.add(String.format("tooltip %s,%s \"%s\"", num(x + ms.offset()[0]), num(y + ms.offset()[1]), text));
    }

    public static void box(MatrixStack ms, AxisAlignedBB b, float red, float green, float blue, float alpha) {
        double[] o = ms.offset();
        LINES.add(String.format("box [%s,%s,%s %s,%s,%s] #%02x%02x%02x a%s",
                num(b.minX + o[0]), num(b.minY + o[1]), num(b.minZ + o[2]), num(b.maxX + o[0]), num(b.maxY + o[1]), num(b.maxZ + o[2]),
                channel(red), channel(green), channel(blue), num(alpha)));
    }

    private static int channel(float c) {
        return (int) (Math.max(0f, Math.min(1f, c)) * 255f);
    }

    /** At most two decimals, no trailing zeros: 12, -4.5, 0.85. */
    private static String num(double d) {
        String s = String.format(Locale.ROOT, "%.2f", d).replaceAll("\\.?0+$", "");
        return s.equals("-0") ? "0" : s;
    }
}
