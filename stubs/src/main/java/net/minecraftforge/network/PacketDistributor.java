// Stand-in for Forge's PacketDistributor: the two targets calnolio sends to.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    // From the in-process client to the server.
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER);
    // From the server to one player's client.
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);

    private final NetworkDirection direction;

    private PacketDistributor(NetworkDirection direction) {
        this.direction = direction;
    }

    public PacketTarget noArg() {
        return new PacketTarget(direction, null);
    }

    public PacketTarget with(T argument) {
        return new PacketTarget(direction, (ServerPlayer) argument);
    }

    public record PacketTarget(NetworkDirection direction, ServerPlayer player) {
    }
}
