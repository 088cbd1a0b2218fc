// Stand-in for Forge's DistExecutor: only safeRunWhenOn, as calnolio calls it.
package net.minecraftforge.fml;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor {
    private DistExecutor() {
    }

    // The supplier is only called on the matching side, so the other side never loads the runnable's class.
    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (FMLEnvironment.dist == dist) toRun.get().run();
    }

    public interface SafeRunnable extends Runnable, Serializable {
    }
}
