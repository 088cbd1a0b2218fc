/*
 * Wraps a revisioned admin settings snapshot. The whole byte layout comes from
 * AdminConfigPayloadCodec's writeSnapshot and readSnapshot. Any change to that codec therefore
 * also changes the settings part of the update payload. handle forwards to
 * NeoForgeNetwork.handleAdminSnapshot.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.common.admin.AdminSettingsSnapshot;
import org.calnolio.neoforge.network.NeoForgeNetwork;

public record AdminConfigSnapshotPayload(AdminSettingsSnapshot snapshot)
        implements CustomPacketPayload {
    /**
     * Registered under "calnolio:admin_config_snapshot", which is separate from the update
     * payload's id even though their bodies share a layout.
     */
    public static final Type<AdminConfigSnapshotPayload> TYPE =
            new Type<>(
                    ResourceLocation.fromNamespaceAndPath(
                            "calnolio", "admin_config_snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminConfigSnapshotPayload>
            STREAM_CODEC = StreamCodec.ofMember(
                    (payload, buffer) -> payload.encode(buffer),
                    AdminConfigSnapshotPayload::decode);

    private void encode(RegistryFriendlyByteBuf buffer) {
        // Writes the revision first and then the settings block, in the order readSnapshot
        // expects.
        AdminConfigPayloadCodec.writeSnapshot(buffer, snapshot);
    }

    private static AdminConfigSnapshotPayload decode(RegistryFriendlyByteBuf buffer) {
        return new AdminConfigSnapshotPayload(AdminConfigPayloadCodec.readSnapshot(buffer));
    }

    public static void handle(AdminConfigSnapshotPayload payload, IPayloadContext context) {
        NeoForgeNetwork.handleAdminSnapshot(payload, context);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
