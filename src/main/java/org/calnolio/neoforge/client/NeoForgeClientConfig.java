/*
 * Defines the NeoForge client config, reducedMotion and miniOpacity (limited to 0.35–1.0), and
 * exposes their current values as a ClientPreferences. Defaults come from
 * ClientPreferences.defaults().
 */
package org.calnolio.neoforge.client;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.calnolio.common.client.ClientPreferences;

public final class NeoForgeClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue REDUCED_MOTION = BUILDER
            .comment("Use a short draw animation with reduced movement.")
            .define("reducedMotion", ClientPreferences.defaults().reducedMotion());

    private static final ModConfigSpec.DoubleValue MINI_OPACITY = BUILDER
            .comment("Opacity of the top-right mini draw overlay.")
            .defineInRange("miniOpacity", ClientPreferences.defaults().miniOpacity(), 0.35D, 1.0D);

    /**
     * Static fields initialize in textual order, so build must come after both values are defined
     * on the shared builder.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private NeoForgeClientConfig() {
    }

    /**
     * Reads the live config values on every call rather than caching them.
     */
    public static ClientPreferences preferences() {
        return new ClientPreferences(REDUCED_MOTION.get(), MINI_OPACITY.get().floatValue());
    }
}
