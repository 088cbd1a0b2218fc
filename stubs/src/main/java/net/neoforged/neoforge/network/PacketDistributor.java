// Stand-in for NeoForge's PacketDistributor: sends over the in-process link.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.NeoForgePayloads;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NeoForgePayloads.sendToPlayer(player, payload);
    }

    // Sent by the in-process client, i.e. by the console player.
    public static void sendToServer(CustomPacketPayload payload) {
        NeoForgePayloads.sendToServer(payload);
    }
}
