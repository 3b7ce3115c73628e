// Stand-in for the game's com.mojang.blaze3d.matrix.MatrixStack (the real game is not served by any registry).
package com.mojang.blaze3d.matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/** Keeps only translations: nothing here rotates or scales. */
public class MatrixStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public MatrixStack() {
        stack.push(new double[3]);
    }

    /** push */
    public void func_227860_a_() {
        stack.push(stack.peek().clone());
    }

    /** pop */
    public void func_227865_b_() {
        stack.pop();
    }

    /** translate */
    public void func_227861_a_(double x, double y, double z) {
        double[] t = stack.peek();
        t[0] += x;
        t[1] += y;
        t[2] += z;
    }

    /** The current translation: x, y, z. */
    public double[] offset() {
        return stack.peek();
    }
}
