/*
 * Sends the public presentation config by writing only its policy enum; decoding rebuilds the
 * config from that single value.
 */
package org.calnolio.network;

import net.minecraft.network.FriendlyByteBuf;

import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.protocol.PublicPresentationConfig;

public record PublicPresentationConfigPacket(PublicPresentationConfig config) {
    static void encode(PublicPresentationConfigPacket packet, FriendlyByteBuf buf) {
        // writeEnum sends the ordinal, so both sides need the same PresentationPolicy constant
        // order.
        buf.writeEnum(packet.config.policy());
    }

    static PublicPresentationConfigPacket decode(FriendlyByteBuf buf) {
        return new PublicPresentationConfigPacket(new PublicPresentationConfig(buf.readEnum(PresentationPolicy.class)));
    }
}
