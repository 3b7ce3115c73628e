/*
 * Test harness around a single game instance in a temporary directory. start prepares that
 * directory once, tees System.out into LOG, launches the game and runs ten ticks; run then returns
 * only what was printed during its own lines. sounds and gameDir read dir, so they need start to
 * have run first.
 */
package com.example.soundmod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * The game, started once per JVM as the launcher starts it, with the test sounds in the world's
 * customsounds folder; tests drive it with the launcher's console lines.
 */
public final class Game {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static Path dir;

    private Game() {
    }

    public static synchronized Minecraft start() {
        // dir doubles as the started flag, and start is synchronized so concurrent callers still
        // boot the game only once.
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("soundmod-game");
                Path sounds = Paths.get("src/test/resources/customsounds");
                try (Stream<Path> files = Files.walk(sounds)) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        // Files.walk visits each directory before its contents, so directories
                        // exist before files are copied into them; resolving the relative path
                        // keeps the source layout under the world folder.
                        Path target = sounds().resolve(sounds.relativize(f).toString());
                        if (Files.isDirectory(f)) {
                            Files.createDirectories(target);
                        } else {
                            Files.copy(f, target);
                        }
                    }
                }
                Files.createDirectories(dir.resolve("config"));
                // Writes a five-second transfer timeout, one retry and a one-second reindex;
                // LoadAndSyncTest checks the 5 and the 1 after loading.
                Files.write(dir.resolve("config/soundmod-common.toml"), ("[transfer]\ntransferTimeoutSeconds = 5\nretryLimit = 1\n"
                        + "[repository]\nautoReindexSeconds = 1\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Each byte goes both to the real console and to LOG, so output stays visible
                    // while tests capture it.
                    console.write(b);
                    synchronized (LOG) {
                        LOG.write(b);
                    }
                }
            }, true));
            Main.start(dir.toFile(), "world");
            run("tick 10");
        }
        return Minecraft.func_71410_x();
    }

    /** Carries out the console lines and returns what they printed. */
    public static String run(String... lines) {
        start();
        // Bytes before this mark belong to earlier calls and are left out of the result.
        int from = LOG.size();
        for (String line : lines) {
            Main.execute(line);
        }
        synchronized (LOG) {
            return new String(LOG.toByteArray(), from, LOG.size() - from, StandardCharsets.UTF_8);
        }
    }

    public static Path sounds() {
        return dir.resolve("saves/world/customsounds");
    }

    public static Path gameDir() {
        return dir;
    }
}
