/*
 * Defines the client config spec for the reduced-motion switch and the mini overlay opacity, and
 * reads both into a ClientPreferences. Both values are defined on the one builder before SPEC is
 * built from it, so any new value must be declared above SPEC.
 */
package org.calnolio.client;

import net.minecraftforge.common.ForgeConfigSpec;

import org.calnolio.common.client.ClientPreferences;

public final class ClientConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.BooleanValue REDUCED_MOTION = BUILDER
            .comment("Use a short draw animation with reduced movement.")
            .define("reducedMotion", ClientPreferences.defaults().reducedMotion());

    private static final ForgeConfigSpec.DoubleValue MINI_OPACITY = BUILDER
            .comment("Opacity of the top-right mini draw overlay.")
            .defineInRange("miniOpacity", ClientPreferences.defaults().miniOpacity(), 0.35D, 1.0D);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }

    public static ClientPreferences preferences() {
        // Reads the loaded values on each call, so later edits to the file are picked up. Opacity
        // is narrowed to float, and the spec keeps it between 0.35 and 1.0.
        return new ClientPreferences(REDUCED_MOTION.get(), MINI_OPACITY.get().floatValue());
    }
}
