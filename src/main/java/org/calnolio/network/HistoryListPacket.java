/*
 * Sends a list of at most seven draw history summaries as a count followed by each summary's
 * fields. The compact constructor copies the list and enforces the limit, so locally built and
 * decoded packets are bounded alike. writeSummary and readSummary form a matched pair that the
 * replay result packet also uses.
 */
package org.calnolio.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import org.calnolio.common.protocol.HistorySummary;

public record HistoryListPacket(List<HistorySummary> entries) {
    private static final int MAX_HISTORY = 7;

    public HistoryListPacket {
        entries = List.copyOf(entries);
        if (entries.size() > MAX_HISTORY) {
            throw new IllegalArgumentException("History exceeds %d entries".formatted(MAX_HISTORY));
        }
    }

    static void encode(HistoryListPacket packet, FriendlyByteBuf buf) {
        buf.writeVarInt(packet.entries.size());
        packet.entries.forEach(summary -> writeSummary(buf, summary));
    }

    static HistoryListPacket decode(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Checking the count before the loop stops a claimed size like 1000 from reading entries
        // that the constructor would reject anyway.
        if (size < 0 || size > MAX_HISTORY) throw new IllegalArgumentException("Invalid history count: " + size);
        List<HistorySummary> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            entries.add(readSummary(buf));
        }
        return new HistoryListPacket(entries);
    }

    /**
     * The field order and string limits must match readSummary exactly: a 128-character draw id,
     * the item id, count, special flag, a 32-character source, then the timestamp.
     */
    static void writeSummary(FriendlyByteBuf buf, HistorySummary summary) {
        buf.writeUtf(summary.drawId(), 128);
        buf.writeUtf(summary.itemId(), AdminPacketCodecs.MAX_ITEM_ID_LENGTH);
        buf.writeVarInt(summary.count());
        buf.writeBoolean(summary.special());
        buf.writeUtf(summary.source(), 32);
        buf.writeLong(summary.occurredAtEpochMillis());
    }

    static HistorySummary readSummary(FriendlyByteBuf buf) {
        return new HistorySummary(
                buf.readUtf(128),
                buf.readUtf(AdminPacketCodecs.MAX_ITEM_ID_LENGTH),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readUtf(32),
                buf.readLong()
        );
    }
}
