package com.example.soundmod.common;

/**
 * Режим интерпретации redstone-сигнала.
 */
public enum RedstoneMode {
    /**
     * Stored in NBT by constant name. An unknown or renamed value loads as EDGE.
     */
    EDGE,
    HOLD
}
