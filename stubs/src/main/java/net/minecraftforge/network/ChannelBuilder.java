// Stand-in for Forge's ChannelBuilder: name, protocol version and the version tests of a simple channel.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

public final class ChannelBuilder {
    private final ResourceLocation name;
    private Channel.VersionTest serverAccepted = (status, remote) -> status == Channel.VersionTest.Status.PRESENT;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    // Every end in this process runs the same build, so the version and the client's test never refuse anything.
    public ChannelBuilder networkProtocolVersion(int version) {
        return this;
    }

    public ChannelBuilder clientAcceptedVersions(Channel.VersionTest test) {
        return this;
    }

    public ChannelBuilder serverAcceptedVersions(Channel.VersionTest test) {
        serverAccepted = test;
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel(name, serverAccepted);
    }
}
