/*
 * Tells a client about one draw result, together with its presentation policy, candidate item ids
 * and the drawn ItemStack. It is a final class rather than a record so the stack can be copied
 * when stored and copied again on every stack() call, so callers never hold the stored instance.
 * The candidate limit of 64 is checked in the constructor, which covers both locally built and
 * decoded notices. The wire order is draw result, policy, candidate count and ids, then the stack.
 */
package org.calnolio.neoforge.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.DrawNotice;
import org.calnolio.neoforge.network.NeoForgeNetwork;

public final class DrawNoticePayload implements CustomPacketPayload {
  /**
   * The same bound is used in the constructor and in decode, so anything built locally can always
   * be decoded.
   */
  private static final int MAX_CANDIDATES = 64;
  public static final Type<DrawNoticePayload> TYPE =
      new Type<>(
          ResourceLocation.fromNamespaceAndPath(
              "calnolio", "draw_notice"));
  public static final StreamCodec<RegistryFriendlyByteBuf, DrawNoticePayload> STREAM_CODEC =
      StreamCodec.ofMember(
          (payload, buffer) -> payload.encode(buffer), DrawNoticePayload::decode);

  private final DrawNotice notice;
  private final ItemStack stack;

  public DrawNoticePayload(DrawNotice notice, ItemStack stack) {
    // For example, a notice with 65 candidates throws IllegalArgumentException here, before any
    // field is assigned.
    PayloadCodecs.checkedSize(
        notice.candidateItemIds().size(), MAX_CANDIDATES, "candidate item");
    this.notice = notice;
    // Copied so that later changes to the caller's stack do not affect what is sent.
    this.stack = stack.copy();
  }

  public DrawNotice notice() {
    return notice;
  }

  public ItemStack stack() {
    return stack.copy();
  }

  private void encode(RegistryFriendlyByteBuf buffer) {
    PayloadCodecs.writeDrawResult(buffer, notice.result());
    buffer.writeEnum(notice.policy());
    buffer.writeVarInt(notice.candidateItemIds().size());
    notice.candidateItemIds().forEach(id -> buffer.writeUtf(id, 256));
    // The stack goes last through ItemStack.STREAM_CODEC, which needs the registry-aware buffer
    // type used throughout these codecs.
    ItemStack.STREAM_CODEC.encode(buffer, stack);
  }

  private static DrawNoticePayload decode(RegistryFriendlyByteBuf buffer) {
    var result = PayloadCodecs.readDrawResult(buffer);
    var policy = buffer.readEnum(PresentationPolicy.class);
    int size =
        PayloadCodecs.checkedSize(buffer.readVarInt(), MAX_CANDIDATES, "candidate item");
    List<String> candidates = new ArrayList<>(size);
    for (int index = 0; index < size; index++) candidates.add(buffer.readUtf(256));
    return new DrawNoticePayload(
        new DrawNotice(result, policy, candidates), ItemStack.STREAM_CODEC.decode(buffer));
  }

  public static void handle(DrawNoticePayload payload, IPayloadContext context) {
    NeoForgeNetwork.handleDrawNotice(payload, context);
  }

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
