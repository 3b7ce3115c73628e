/*
 * Enumerates two zone shapes, sphere and box; the constants carry no data or behaviour.
 */
package com.example.soundmod.common;

public enum ZoneShape {
    SPHERE,
    BOX
}
