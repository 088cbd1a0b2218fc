// Stand-in for Forge's RegisterKeyMappingsEvent: mod-bus event collecting the mod's key mappings.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;

public class RegisterKeyMappingsEvent {
    private final List<KeyMapping> registered;

    public RegisterKeyMappingsEvent(List<KeyMapping> registered) {
        this.registered = registered;
    }

    public void register(KeyMapping mapping) {
        registered.add(mapping);
    }
}
