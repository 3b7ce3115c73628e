package com.example.soundmod.common;

/**
 * Режим затухания звука в режиме 3D.
 */
public enum AttenuationMode {
    /**
     * Stored in NBT by constant name. An unknown or renamed value loads as LINEAR.
     */
    LINEAR,
    EXPONENTIAL,
    LOGARITHMIC,
    NONE
}
