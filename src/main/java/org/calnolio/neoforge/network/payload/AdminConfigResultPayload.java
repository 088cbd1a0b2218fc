/*
 * Carries the outcome of an admin configuration update: a status, the current revision, a list of
 * per-field errors, and a message key. encode writes these in that order, with the errors sent as
 * a count followed by pairs of field and message strings. decode reads them back in the same
 * order. handle forwards the result to NeoForgeNetwork.handleAdminResult.
 */
package org.calnolio.neoforge.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.admin.AdminUpdateStatus;
import org.calnolio.common.config.ConfigError;
import org.calnolio.neoforge.network.NeoForgeNetwork;

public record AdminConfigResultPayload(AdminUpdateResult result) implements CustomPacketPayload {
  public static final Type<AdminConfigResultPayload> TYPE =
      new Type<>(
          ResourceLocation.fromNamespaceAndPath(
              "calnolio", "admin_config_result"));
  public static final StreamCodec<RegistryFriendlyByteBuf, AdminConfigResultPayload> STREAM_CODEC =
      StreamCodec.ofMember(
          (payload, buffer) -> payload.encode(buffer),
          AdminConfigResultPayload::decode);

  private void encode(RegistryFriendlyByteBuf buffer) {
    buffer.writeEnum(result.status());
    buffer.writeVarLong(result.currentRevision());
    // The error count is written before the pairs. decode refuses any count above 64, so a result
    // with more than 64 errors cannot be decoded on the other side.
    buffer.writeVarInt(result.errors().size());
    for (ConfigError error : result.errors()) {
      // The limits of 64 for the field and 1024 for the message must stay equal to decode's
      // readUtf limits, or the two sides will disagree.
      buffer.writeUtf(error.field(), 64);
      buffer.writeUtf(error.message(), 1024);
    }
    buffer.writeUtf(result.messageKey(), 128);
  }

  private static AdminConfigResultPayload decode(RegistryFriendlyByteBuf buffer) {
    AdminUpdateStatus status = buffer.readEnum(AdminUpdateStatus.class);
    long revision = buffer.readVarLong();
    // Rejects negative counts and counts above 64 before any error strings are read.
    int size = PayloadCodecs.checkedSize(buffer.readVarInt(), 64, "admin errors");
    List<ConfigError> errors = new ArrayList<>();
    for (int index = 0; index < size; index++) {
      errors.add(new ConfigError(buffer.readUtf(64), buffer.readUtf(1024)));
    }
    // The message key is read inside this constructor call after the error loop, matching its last
    // place in encode.
    return new AdminConfigResultPayload(
        new AdminUpdateResult(status, revision, errors, buffer.readUtf(128)));
  }

  public static void handle(AdminConfigResultPayload payload, IPayloadContext context) {
    NeoForgeNetwork.handleAdminResult(payload, context);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
