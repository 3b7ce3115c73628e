/*
 * Holds four string constants naming mix categories; the private constructor blocks instances, and
 * SoundSettings defaults its category to AMBIENT.
 */
package com.example.soundmod.common;

/**
 * Расширенные категории для звукового микса.
 */
public final class SoundCategoryEx {
    public static final String MUSIC = "music";
    public static final String AMBIENT = "ambient";
    public static final String EFFECT = "effect";
    public static final String VOICE = "voice";

    private SoundCategoryEx() {
    }
}
