package com.example.soundmod.common;

/**
 * Режим активации источника звука.
 */
public enum ActivationMode {
    /**
     * Stored in NBT by constant name. Renaming a constant makes saved values load as CLICK.
     */
    CLICK,
    REDSTONE,
    AUTO,
    TIMER
}
