/*
 * Sends an admin settings snapshot to the client: the revision long first, then the settings in
 * the AdminPacketCodecs layout.
 */
package org.calnolio.network;

import net.minecraft.network.FriendlyByteBuf;

import org.calnolio.common.admin.AdminSettingsSnapshot;

public record AdminConfigSnapshotPacket(AdminSettingsSnapshot snapshot) {
    static void encode(AdminConfigSnapshotPacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.snapshot.revision());
        AdminPacketCodecs.writeSettings(buffer, packet.snapshot.settings());
    }

    static AdminConfigSnapshotPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the revision is read before the settings,
        // matching encode.
        return new AdminConfigSnapshotPacket(new AdminSettingsSnapshot(buffer.readLong(), AdminPacketCodecs.readSettings(buffer)));
    }
}
