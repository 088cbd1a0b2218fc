/*
 * Empty server-bound admin config request: encode writes no bytes and decode returns the single
 * INSTANCE.
 */
package org.calnolio.network;

import net.minecraft.network.FriendlyByteBuf;

public enum AdminConfigRequestPacket {
    INSTANCE;

    static void encode(AdminConfigRequestPacket packet, FriendlyByteBuf buffer) {
    }

    static AdminConfigRequestPacket decode(FriendlyByteBuf buffer) {
        return INSTANCE;
    }
}
