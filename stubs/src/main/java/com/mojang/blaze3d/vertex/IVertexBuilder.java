// Stand-in for the game's com.mojang.blaze3d.vertex.IVertexBuilder (the real game is not served by any registry).
package com.mojang.blaze3d.vertex;

/** A buffer that shapes are drawn into; here the shapes are recorded as they are drawn (see DrawLog). */
public interface IVertexBuilder {
}
