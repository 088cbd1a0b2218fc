/*
 * Sends a single presentation policy to a client, which handle forwards to
 * NeoForgeNetwork.handlePublicConfig. Its wire id path is "public_config".
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.neoforge.network.NeoForgeNetwork;

public record PublicPresentationConfigPayload(PresentationPolicy policy)
    implements CustomPacketPayload {
  public static final Type<PublicPresentationConfigPayload> TYPE =
      new Type<>(
          ResourceLocation.fromNamespaceAndPath(
              "calnolio", "public_config"));
  public static final StreamCodec<RegistryFriendlyByteBuf, PublicPresentationConfigPayload>
      STREAM_CODEC =
          StreamCodec.ofMember(
              (payload, buffer) -> payload.encode(buffer),
              PublicPresentationConfigPayload::decode);

  private void encode(RegistryFriendlyByteBuf buffer) {
    // writeEnum sends the constant's ordinal as a var-int, so reordering PresentationPolicy
    // constants changes what existing ordinals mean on both sides.
    buffer.writeEnum(policy);
  }

  private static PublicPresentationConfigPayload decode(RegistryFriendlyByteBuf buffer) {
    // readEnum maps the ordinal back using PresentationPolicy's current declaration order.
    return new PublicPresentationConfigPayload(buffer.readEnum(PresentationPolicy.class));
  }

  public static void handle(PublicPresentationConfigPayload payload, IPayloadContext context) {
    NeoForgeNetwork.handlePublicConfig(payload, context);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
