/*
 * Empty request packet: it writes no bytes, and decoding returns the shared singleton because
 * there is no state to carry.
 */
package org.calnolio.network;

import net.minecraft.network.FriendlyByteBuf;

public final class HistoryRequestPacket {
    public static final HistoryRequestPacket INSTANCE = new HistoryRequestPacket();

    private HistoryRequestPacket() {
    }

    static void encode(HistoryRequestPacket packet, FriendlyByteBuf buf) {
    }

    static HistoryRequestPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }
}
