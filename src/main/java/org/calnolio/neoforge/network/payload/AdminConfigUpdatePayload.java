/*
 * Sends edited AdminSettings together with the revision they were based on. The body is a var-long
 * baseRevision followed by the shared settings block, which is the same shape as a snapshot.
 * handle passes the payload to NeoForgeNetwork.handleAdminUpdate.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.common.admin.AdminSettings;
import org.calnolio.neoforge.network.NeoForgeNetwork;

public record AdminConfigUpdatePayload(long baseRevision, AdminSettings settings)
    implements CustomPacketPayload {
  public static final Type<AdminConfigUpdatePayload> TYPE =
      new Type<>(
          ResourceLocation.fromNamespaceAndPath(
              "calnolio", "admin_config_update"));
  public static final StreamCodec<RegistryFriendlyByteBuf, AdminConfigUpdatePayload> STREAM_CODEC =
      StreamCodec.ofMember(
          (payload, buffer) -> payload.encode(buffer), AdminConfigUpdatePayload::decode);

  private void encode(RegistryFriendlyByteBuf buffer) {
    // The base revision must come before the settings, because decode reads it first.
    buffer.writeVarLong(baseRevision);
    AdminConfigPayloadCodec.writeSettings(buffer, settings);
  }

  private static AdminConfigUpdatePayload decode(RegistryFriendlyByteBuf buffer) {
    // Left-to-right argument evaluation reads baseRevision before readSettings consumes the
    // settings block.
    return new AdminConfigUpdatePayload(
        buffer.readVarLong(), AdminConfigPayloadCodec.readSettings(buffer));
  }

  public static void handle(AdminConfigUpdatePayload payload, IPayloadContext context) {
    NeoForgeNetwork.handleAdminUpdate(payload, context);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
