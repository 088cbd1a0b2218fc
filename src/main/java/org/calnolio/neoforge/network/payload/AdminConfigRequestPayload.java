/*
 * Asks for the admin configuration and carries no data. Encoding writes no bytes, and decoding
 * just builds a new instance. handle passes only the network context to
 * NeoForgeNetwork.handleAdminRequest.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.neoforge.network.NeoForgeNetwork;

public record AdminConfigRequestPayload() implements CustomPacketPayload {
    /**
     * The id "calnolio:admin_config_request" identifies this payload on the wire, so sender and
     * receiver must register the same id.
     */
    public static final Type<AdminConfigRequestPayload> TYPE =
            new Type<>(
                    ResourceLocation.fromNamespaceAndPath(
                            "calnolio", "admin_config_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminConfigRequestPayload>
            STREAM_CODEC = StreamCodec.ofMember(
                    (payload, buffer) -> payload.encode(buffer),
                    buffer -> new AdminConfigRequestPayload());

    /**
     * Left empty because the record has no components to write.
     */
    private void encode(RegistryFriendlyByteBuf buffer) {}

    public static void handle(AdminConfigRequestPayload payload, IPayloadContext context) {
        NeoForgeNetwork.handleAdminRequest(context);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
