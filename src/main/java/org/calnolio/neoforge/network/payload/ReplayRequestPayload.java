/*
 * Carries one draw identifier in a custom packet and forwards received instances to
 * NeoForgeNetwork.handleReplayRequest. The compact constructor's checks run for both locally built
 * and decoded payloads, so every instance holds a non-blank string of at most 128 characters,
 * matching the limit the codec writes and reads with.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.neoforge.network.NeoForgeNetwork;

public record ReplayRequestPayload(String drawId) implements CustomPacketPayload {
  public static final Type<ReplayRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calnolio", "replay_request"));
  public static final StreamCodec<RegistryFriendlyByteBuf, ReplayRequestPayload> STREAM_CODEC = StreamCodec.ofMember(ReplayRequestPayload::encode, ReplayRequestPayload::decode);

  public ReplayRequestPayload {
    // Rejecting here keeps each instance within the 128 limit that encode passes to writeUtf; a
    // blank string read from the buffer also fails at this point.
    if (drawId == null || drawId.isBlank() || drawId.length() > 128) {
      throw new IllegalArgumentException("Invalid drawId");
    }
  }

  private void encode(RegistryFriendlyByteBuf buffer) {
    buffer.writeUtf(drawId, 128);
  }

  private static ReplayRequestPayload decode(RegistryFriendlyByteBuf buffer) {
    return new ReplayRequestPayload(buffer.readUtf(128));
  }

  public static void handle(ReplayRequestPayload payload, IPayloadContext context) {
    NeoForgeNetwork.handleReplayRequest(payload, context);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
