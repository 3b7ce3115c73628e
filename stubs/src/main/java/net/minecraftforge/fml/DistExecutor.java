// Stand-in for Forge's net.minecraftforge.fml.DistExecutor (Forge is not served by any registry).
package net.minecraftforge.fml;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** This host is a client with an integrated server. */
    public static final Dist DIST = Dist.CLIENT;

    private DistExecutor() {
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (dist == DIST) {
            toRun.get().run();
        }
    }

    public interface SafeRunnable extends Runnable, Serializable {
    }
}
