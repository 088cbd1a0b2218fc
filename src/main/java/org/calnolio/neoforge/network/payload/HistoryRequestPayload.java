/*
 * Asks for the history list and carries no data. Encoding writes no bytes, decoding returns a
 * fresh instance, and handle passes only the context to NeoForgeNetwork.handleHistoryRequest.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.neoforge.network.NeoForgeNetwork;

public record HistoryRequestPayload() implements CustomPacketPayload {
    /**
     * Registered as "calnolio:history_request". Both sides must use this exact id.
     */
    public static final Type<HistoryRequestPayload> TYPE =
            new Type<>(
                    ResourceLocation.fromNamespaceAndPath(
                            "calnolio", "history_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HistoryRequestPayload> STREAM_CODEC =
            StreamCodec.ofMember(
                    (payload, buffer) -> payload.encode(buffer),
                    HistoryRequestPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {}

    /**
     * No bytes are consumed, which matches the empty encode.
     */
    private static HistoryRequestPayload decode(RegistryFriendlyByteBuf buffer) {
        return new HistoryRequestPayload();
    }

    public static void handle(HistoryRequestPayload payload, IPayloadContext context) {
        NeoForgeNetwork.handleHistoryRequest(context);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
