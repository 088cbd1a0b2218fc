// Stand-in for Forge's Channel: a named channel; the remote end has it when its connection lists the name.
package net.minecraftforge.network;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;

public class Channel {
    protected final ResourceLocation name;

    protected Channel(ResourceLocation name) {
        this.name = name;
    }

    public boolean isRemotePresent(Connection connection) {
        return connection.hasChannel(name);
    }

    // Asked with the remote end's state of the channel and its protocol version (-1 when it has none).
    @FunctionalInterface
    public interface VersionTest {
        boolean accepts(Status status, int version);

        enum Status {
            MISSING,
            VANILLA,
            PRESENT
        }
    }
}
