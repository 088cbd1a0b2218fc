package org.calnolio.calnolio;

import net.minecraftforge.fml.common.Mod;

/**
 * Forge entry point for the mod id; it only constructs the shared org.calnolio.Calnolio
 * bootstrap.
 */
@Mod("calnolio")
public final class Calnolio {
    public Calnolio() {
        new org.calnolio.Calnolio();
    }
}
