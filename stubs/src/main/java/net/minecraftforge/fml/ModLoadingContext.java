// Stand-in for Forge's ModLoadingContext: registerConfig loads the spec from run/config/<modid>-<type>.toml.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    // The mod being constructed; the launcher sets it before calling the @Mod constructor.
    private String activeModId = "calnolio";

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    /**
     * Loads the file at once; Forge only records the config and loads it later.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        spec.load(Path.of("run", "config", activeModId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
