/*
 * Enumerates three named policies for overlapping zones; no behaviour is attached here.
 */
package com.example.soundmod.common;

public enum ZoneIntersectionPolicy {
    HIGHEST_PRIORITY,
    BLEND,
    QUEUE
}
