/*
 * Hashing helpers for files: sha256 streams a file through a SHA-256 digest into a hex string, and
 * logHashError reports a failed hash with its exception on the mod logger.
 */
package com.example.soundmod.util;

import com.example.soundmod.SoundMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    private HashUtil() {
    }

    /**
     * The lowercase hex SHA-256 of the file's bytes.
     */
    public static String sha256(Path file) throws IOException {
        MessageDigest digest;
        try {
            // Every Java platform must support SHA-256, so its absence is rethrown unchecked
            // rather than declared.
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two digits per byte, high nibble first; the masks keep each nibble in 0 to 15 even
            // for negative bytes, so the byte 0xA5 gives "a5" and a digest always yields 64
            // characters.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    public static void logHashError(Path file, Exception e) {
        SoundMod.LOGGER.error("Failed to hash {}", file, e);
    }
}
