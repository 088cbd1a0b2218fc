/*
 * Sends a list of at most seven history summaries to a client. The compact constructor stores an
 * unmodifiable copy and enforces the limit, so both locally built and decoded payloads keep it. On
 * the wire there is a var-int count followed by each summary in PayloadCodecs' summary layout.
 * handle forwards to NeoForgeNetwork.handleHistoryList.
 */
package org.calnolio.neoforge.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.common.protocol.HistorySummary;
import org.calnolio.neoforge.network.NeoForgeNetwork;

public record HistoryListPayload(List<HistorySummary> entries) implements CustomPacketPayload {
  private static final int MAX_HISTORY = 7;
  public static final Type<HistoryListPayload> TYPE =
      new Type<>(
          ResourceLocation.fromNamespaceAndPath(
              "calnolio", "history_list"));
  public static final StreamCodec<RegistryFriendlyByteBuf, HistoryListPayload> STREAM_CODEC =
      StreamCodec.ofMember(
          (payload, buffer) -> payload.encode(buffer),
          HistoryListPayload::decode);

  public HistoryListPayload {
    // The list is copied before checking, so the size that is checked is the size that is stored.
    // List.copyOf throws NullPointerException on a null list or null element.
    entries = List.copyOf(entries);
    PayloadCodecs.checkedSize(entries.size(), MAX_HISTORY, "history");
  }

  private void encode(RegistryFriendlyByteBuf buffer) {
    buffer.writeVarInt(entries.size());
    entries.forEach(entry -> PayloadCodecs.writeSummary(buffer, entry));
  }

  private static HistoryListPayload decode(RegistryFriendlyByteBuf buffer) {
    // A count of 8 or more, or a negative count, throws before the list is allocated or any
    // summary is read.
    int size = PayloadCodecs.checkedSize(buffer.readVarInt(), MAX_HISTORY, "history");
    List<HistorySummary> entries = new ArrayList<>(size);
    for (int index = 0; index < size; index++) {
      entries.add(PayloadCodecs.readSummary(buffer));
    }
    // Passing through the compact constructor copies the decoded list once more and checks its
    // size again.
    return new HistoryListPayload(entries);
  }

  public static void handle(HistoryListPayload payload, IPayloadContext context) {
    NeoForgeNetwork.handleHistoryList(payload, context);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
