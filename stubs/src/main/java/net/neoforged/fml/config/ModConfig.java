// Stand-in for NeoForge's ModConfig: only the config types calnolio registers.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
