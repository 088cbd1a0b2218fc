/*
 * Reports that presentation of one draw has finished, identified by its drawId. The compact
 * constructor rejects ids that are null, blank or longer than 128 characters. That limit matches
 * the 128 used in encode and decode, and decoded ids go through the same check.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.neoforge.network.NeoForgeNetwork;

public record PresentationCompletePayload(String drawId) implements CustomPacketPayload {
    public static final Type<PresentationCompletePayload> TYPE =
            new Type<>(
                    ResourceLocation.fromNamespaceAndPath(
                            "calnolio", "presentation_complete"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PresentationCompletePayload>
            STREAM_CODEC = StreamCodec.ofMember(
                    (payload, buffer) -> payload.encode(buffer),
                    PresentationCompletePayload::decode);

    public PresentationCompletePayload {
        // A blank id such as "   " passes readUtf's length limit, so the blank test is what
        // rejects it.
        if (drawId == null || drawId.isBlank() || drawId.length() > 128) {
            throw new IllegalArgumentException("Invalid drawId");
        }
    }

    private void encode(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(drawId, 128);
    }

    private static PresentationCompletePayload decode(RegistryFriendlyByteBuf buffer) {
        // Decoding goes through the compact constructor, so a blank id from the wire throws
        // IllegalArgumentException here.
        return new PresentationCompletePayload(buffer.readUtf(128));
    }

    public static void handle(PresentationCompletePayload payload, IPayloadContext context) {
        NeoForgeNetwork.handlePresentationComplete(payload, context);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
