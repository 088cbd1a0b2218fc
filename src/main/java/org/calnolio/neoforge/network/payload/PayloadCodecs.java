/*
 * Holds the encoding helpers shared by the payloads in this package. There is a read/write pair
 * for DrawResult and one for HistorySummary, plus a count check. Both records use the same layout:
 * drawId up to 128 characters, itemId up to 256, a var-int count, a special flag, source up to 32,
 * and a fixed eight-byte epoch-millisecond long.
 */
package org.calnolio.neoforge.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.HistorySummary;

final class PayloadCodecs {

  private PayloadCodecs() {}

  static void writeDrawResult(RegistryFriendlyByteBuf buffer, DrawResult result) {
    buffer.writeUtf(result.drawId(), 128);
    buffer.writeUtf(result.itemId(), 256);
    buffer.writeVarInt(result.count());
    buffer.writeBoolean(result.special());
    buffer.writeUtf(result.source(), 32);
    // writeLong always uses eight bytes, unlike the var-int and var-long encodings used elsewhere.
    buffer.writeLong(result.occurredAtEpochMillis());
  }

  static DrawResult readDrawResult(RegistryFriendlyByteBuf buffer) {
    // Arguments are evaluated left to right, which reproduces writeDrawResult's field order.
    return new DrawResult(
        buffer.readUtf(128),
        buffer.readUtf(256),
        buffer.readVarInt(),
        buffer.readBoolean(),
        buffer.readUtf(32),
        buffer.readLong());
  }

  static void writeSummary(RegistryFriendlyByteBuf buffer, HistorySummary summary) {
    buffer.writeUtf(summary.drawId(), 128);
    buffer.writeUtf(summary.itemId(), 256);
    buffer.writeVarInt(summary.count());
    buffer.writeBoolean(summary.special());
    buffer.writeUtf(summary.source(), 32);
    buffer.writeLong(summary.occurredAtEpochMillis());
  }

  static HistorySummary readSummary(RegistryFriendlyByteBuf buffer) {
    // This must stay in step with writeSummary's order, since no tags separate the fields.
    return new HistorySummary(
        buffer.readUtf(128),
        buffer.readUtf(256),
        buffer.readVarInt(),
        buffer.readBoolean(),
        buffer.readUtf(32),
        buffer.readLong());
  }

  // Rejects negative or oversized collection counts before anything is allocated or read.
  static int checkedSize(int size, int max, String label) {
    // The bounds are inclusive. For example, checkedSize(64, 64, "candidate item") returns 64,
    // while a size of 65 throws "Invalid candidate item count: 65".
    if (size < 0 || size > max) throw new IllegalArgumentException("Invalid " + label + " count: " + size);
    return size;
  }
}
