/*
 * Returns a replayed draw as its history summary plus the item stack. Encoding reuses the history
 * summary format and then the item stack stream codec, which needs the registry-aware buffer.
 */
package org.calnolio.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.calnolio.common.protocol.HistorySummary;

public final class ReplayResultPacket {
    private final HistorySummary summary;
    private final ItemStack stack;

    public ReplayResultPacket(HistorySummary summary, ItemStack stack) {
        this.summary = summary;
        // Copying on the way in here, and on the way out in stack(), keeps callers from changing
        // the stack this packet holds.
        this.stack = stack.copy();
    }

    public HistorySummary summary() {
        return summary;
    }

    public ItemStack stack() {
        return this.stack.copy();
    }

    static void encode(ReplayResultPacket packet, RegistryFriendlyByteBuf buf) {
        HistoryListPacket.writeSummary(buf, packet.summary);
        ItemStack.STREAM_CODEC.encode(buf, packet.stack);
    }

    static ReplayResultPacket decode(RegistryFriendlyByteBuf buf) {
        return new ReplayResultPacket(HistoryListPacket.readSummary(buf), ItemStack.STREAM_CODEC.decode(buf));
    }
}
