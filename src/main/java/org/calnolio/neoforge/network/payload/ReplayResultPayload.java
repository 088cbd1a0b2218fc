/*
 * Sends a history summary together with an item stack, and hands received payloads to
 * NeoForgeNetwork.handleReplayResult. The stack is copied when stored and again when read, so
 * neither the code that built the payload nor code reading it can change the held stack. Encode
 * writes the summary through PayloadCodecs before the stack, and decode reads them back in that
 * order.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.common.protocol.HistorySummary;
import org.calnolio.neoforge.network.NeoForgeNetwork;

public final class ReplayResultPayload implements CustomPacketPayload {
  public static final Type<ReplayResultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calnolio", "replay_result"));
  public static final StreamCodec<RegistryFriendlyByteBuf, ReplayResultPayload> STREAM_CODEC = StreamCodec.ofMember(ReplayResultPayload::encode, ReplayResultPayload::decode);

  private final HistorySummary summary;
  private final ItemStack stack;

  public ReplayResultPayload(HistorySummary summary, ItemStack stack) {
    this.summary = summary;
    // Copying requires a non-null stack, and later edits to the caller's stack do not reach the
    // payload.
    this.stack = stack.copy();
  }

  public HistorySummary summary() {
    return summary;
  }

  public ItemStack stack() {
    return stack.copy();
  }

  private void encode(RegistryFriendlyByteBuf buffer) {
    PayloadCodecs.writeSummary(buffer, summary);
    ItemStack.STREAM_CODEC.encode(buffer, stack);
  }

  private static ReplayResultPayload decode(RegistryFriendlyByteBuf buffer) {
    // The summary is read before the stack to mirror encode; changing the order on one side only
    // would misread the buffer.
    return new ReplayResultPayload(PayloadCodecs.readSummary(buffer), ItemStack.STREAM_CODEC.decode(buffer));
  }

  public static void handle(ReplayResultPayload payload, IPayloadContext context) {
    NeoForgeNetwork.handleReplayResult(payload, context);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
