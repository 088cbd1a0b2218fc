// Stand-in for NeoForge's ModContainer: the mod id, its mod bus and config registration.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /**
     * Loads the file at once from run/config; NeoForge loads later, and server configs per world.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load(Path.of("run/config/" + modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
