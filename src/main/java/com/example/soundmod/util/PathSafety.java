package com.example.soundmod.util;

import java.nio.file.Path;

public final class PathSafety {
    private PathSafety() {
    }

    /**
     * The path made absolute and normalized. Throws IllegalArgumentException when it does not lie
     * inside root, so "../" segments cannot lead out of it.
     */
    public static Path normalizeInside(Path root, Path path) {
        Path base = root.toAbsolutePath().normalize();
        Path result = path.toAbsolutePath().normalize();
        if (!result.startsWith(base)) {
            throw new IllegalArgumentException("Path " + path + " lies outside " + base);
        }
        return result;
    }
}
