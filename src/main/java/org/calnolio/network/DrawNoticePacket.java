/*
 * Tells a client about a draw: the result fields, the presentation policy, up to 64 candidate item
 * ids and the drawn item stack. It uses the registry-aware buffer that ItemStack.STREAM_CODEC
 * needs.
 */
package org.calnolio.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.DrawNotice;

public final class DrawNoticePacket {
    private static final int MAX_CANDIDATES = 64;
    private final DrawNotice notice;
    private final ItemStack stack;

    public DrawNoticePacket(DrawNotice notice, ItemStack stack) {
        validateCandidateCount(notice.candidateItemIds().size());
        this.notice = notice;
        // The stack is copied on the way in and again in stack(), so neither the creator nor
        // readers can change the held stack.
        this.stack = stack.copy();
    }

    public DrawNotice notice() {
        return notice;
    }

    public ItemStack stack() {
        return stack.copy();
    }

    static void encode(DrawNoticePacket packet, RegistryFriendlyByteBuf buffer) {
        DrawResult result = packet.notice.result();
        buffer.writeUtf(result.drawId(), 128);
        buffer.writeUtf(result.itemId(), AdminPacketCodecs.MAX_ITEM_ID_LENGTH);
        buffer.writeVarInt(result.count());
        buffer.writeBoolean(result.special());
        buffer.writeUtf(result.source(), 32);
        buffer.writeLong(result.occurredAtEpochMillis());
        buffer.writeEnum(packet.notice.policy());
        buffer.writeVarInt(packet.notice.candidateItemIds().size());
        packet.notice.candidateItemIds().forEach(itemId -> buffer.writeUtf(itemId, AdminPacketCodecs.MAX_ITEM_ID_LENGTH));
        // The stack goes last, after the candidate list, and decode reads it last too.
        ItemStack.STREAM_CODEC.encode(buffer, packet.stack);
    }

    static DrawNoticePacket decode(RegistryFriendlyByteBuf buffer) {
        // The DrawResult arguments are evaluated left to right, which is what keeps these reads in
        // encode order.
        DrawResult result = new DrawResult(buffer.readUtf(128), buffer.readUtf(AdminPacketCodecs.MAX_ITEM_ID_LENGTH), buffer.readVarInt(), buffer.readBoolean(), buffer.readUtf(32), buffer.readLong());
        PresentationPolicy policy = buffer.readEnum(PresentationPolicy.class);
        // Rejects negative or above-64 counts before sizing the list.
        int candidateCount = checkedSize(buffer.readVarInt(), MAX_CANDIDATES, "candidate item");
        List<String> candidates = new ArrayList<>(candidateCount);
        for (int i = 0; i < candidateCount; i++) candidates.add(buffer.readUtf(AdminPacketCodecs.MAX_ITEM_ID_LENGTH));
        // Going through the constructor rechecks the count and copies the decoded stack.
        return new DrawNoticePacket(new DrawNotice(result, policy, candidates), ItemStack.STREAM_CODEC.decode(buffer));
    }

    /**
     * Accepts 0 through max inclusive; anything else throws with the offending count.
     */
    private static int checkedSize(int size, int max, String label) {
        if (size >= 0 && size <= max) return size;
        throw new IllegalArgumentException("Invalid " + label + " count: " + size);
    }

    static void validateCandidateCount(int size) {
        checkedSize(size, MAX_CANDIDATES, "candidate item");
    }
}
