/*
 * Carries the draw id of a finished presentation; the constructor rejects null, blank or
 * over-128-character ids.
 */
package org.calnolio.network;

import net.minecraft.network.FriendlyByteBuf;

public record PresentationCompletePacket(String drawId) {
    public PresentationCompletePacket {
        if (drawId == null || drawId.isBlank() || drawId.length() > 128) {
            throw new IllegalArgumentException("Invalid drawId");
        }
    }

    static void encode(PresentationCompletePacket packet, FriendlyByteBuf buf) {
        buf.writeUtf(packet.drawId(), 128);
    }

    static PresentationCompletePacket decode(FriendlyByteBuf buf) {
        // A blank id that arrives passes readUtf but then fails in the constructor.
        return new PresentationCompletePacket(buf.readUtf(128));
    }
}
