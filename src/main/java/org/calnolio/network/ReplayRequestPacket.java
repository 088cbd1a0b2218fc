/*
 * Carries the draw id of a history entry to replay; the constructor limits it to a non-blank id of
 * at most 128 characters.
 */
package org.calnolio.network;

import net.minecraft.network.FriendlyByteBuf;

public record ReplayRequestPacket(String drawId) {
    public ReplayRequestPacket {
        if (drawId == null || drawId.isBlank() || drawId.length() > 128) {
            throw new IllegalArgumentException("Invalid drawId");
        }
    }

    static void encode(ReplayRequestPacket packet, FriendlyByteBuf buf) {
        buf.writeUtf(packet.drawId, 128);
    }

    static ReplayRequestPacket decode(FriendlyByteBuf buf) {
        // readUtf(128) caps the length while reading, and the constructor then rejects a blank id.
        return new ReplayRequestPacket(buf.readUtf(128));
    }
}
