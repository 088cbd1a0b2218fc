// Stand-in for Forge's FMLEnvironment: the physical side the host runs (set by the launcher; the host is a client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
