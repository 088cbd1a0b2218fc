/*
 * Registers one Forge SimpleChannel carrying eleven message types and routes them. Server-bound
 * requests go to private handlers that read overworld saved data or the admin config coordinator.
 * Client-bound packets are forwarded to whichever ClientPacketHandler is installed. register()
 * must run before any send, since every send goes through requireChannel(). Server-side sends go
 * only to players whose connection reports the channel present; for other players they are
 * skipped, or, for draw notices, replaced by a chat message. The admin request and update handlers
 * check permission level 2 before answering.
 */
package org.calnolio.network;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

import org.calnolio.CalnoLioEvents;
import org.calnolio.CalnoLioSavedData;
import org.calnolio.admin.ForgeAdminConfigCoordinator;
import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.protocol.HistorySummary;
import org.calnolio.common.protocol.ProtocolVersion;
import org.calnolio.common.protocol.PublicPresentationConfig;

public final class ForgeNetwork {
    /**
     * Volatile so that a handler installed on one thread is seen by the main-thread consumers;
     * until installClientHandler runs, NOOP silently drops client-bound packets.
     */
    private static volatile ClientPacketHandler clientHandler = ClientPacketHandler.NOOP;
    /**
     * Null until register() runs, so supportsClient and supportsServer answer false and
     * requireChannel throws before then.
     */
    private static SimpleChannel channel;
    /**
     * Guards register() so repeated calls do not build a second channel; it is set only after
     * every message has been added.
     */
    private static boolean registered;

    private ForgeNetwork() {
    }

    /**
     * Exact string match against ProtocolVersion.CURRENT, so any other value, including null, is
     * refused.
     */
    public static boolean acceptsRemoteVersion(String version) {
        return ProtocolVersion.CURRENT.equals(version);
    }

    public static synchronized void register() {
        if (registered) return;
        // Both sides accept an equal version number, a peer that lacks the channel (MISSING) or a
        // vanilla peer, so peers without the mod can still connect; later sends check
        // isRemotePresent instead.
        channel = ChannelBuilder.named(ResourceLocation.fromNamespaceAndPath("calnolio", "main"))
                .networkProtocolVersion(Integer.parseInt(ProtocolVersion.CURRENT))
                .clientAcceptedVersions((status, version) -> version == Integer.parseInt(ProtocolVersion.CURRENT)
                        || status == Channel.VersionTest.Status.MISSING
                        || status == Channel.VersionTest.Status.VANILLA)
                .serverAcceptedVersions((status, version) -> version == Integer.parseInt(ProtocolVersion.CURRENT)
                        || status == Channel.VersionTest.Status.MISSING
                        || status == Channel.VersionTest.Status.VANILLA)
                .simpleChannel();
        // Ids count up from 0 in registration order, so the order of these blocks is part of the
        // protocol and must match on both sides.
        int id = 0;
        channel.messageBuilder(DrawNoticePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DrawNoticePacket::encode)
                .decoder(DrawNoticePacket::decode)
                .consumerMainThread((packet, context) -> clientHandler.onDrawNotice(packet))
                .add();
        channel.messageBuilder(HistoryRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(HistoryRequestPacket::encode)
                .decoder(HistoryRequestPacket::decode)
                .consumerMainThread((packet, context) -> handleHistoryRequest(context.getSender()))
                .add();
        channel.messageBuilder(HistoryListPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HistoryListPacket::encode)
                .decoder(HistoryListPacket::decode)
                .consumerMainThread((packet, context) -> clientHandler.onHistoryList(packet))
                .add();
        channel.messageBuilder(ReplayRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ReplayRequestPacket::encode)
                .decoder(ReplayRequestPacket::decode)
                .consumerMainThread((packet, context) -> handleReplayRequest(context.getSender(), packet))
                .add();
        channel.messageBuilder(ReplayResultPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ReplayResultPacket::encode)
                .decoder(ReplayResultPacket::decode)
                .consumerMainThread((packet, context) -> clientHandler.onReplayResult(packet))
                .add();
        channel.messageBuilder(PublicPresentationConfigPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PublicPresentationConfigPacket::encode)
                .decoder(PublicPresentationConfigPacket::decode)
                .consumerMainThread((packet, context) -> clientHandler.onPublicConfig(packet))
                .add();
        channel.messageBuilder(AdminConfigRequestPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AdminConfigRequestPacket::encode)
                .decoder(AdminConfigRequestPacket::decode)
                .consumerMainThread((packet, context) -> handleAdminRequest(context.getSender()))
                .add();
        channel.messageBuilder(AdminConfigSnapshotPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AdminConfigSnapshotPacket::encode)
                .decoder(AdminConfigSnapshotPacket::decode)
                .consumerMainThread((packet, context) -> clientHandler.onAdminSnapshot(packet))
                .add();
        channel.messageBuilder(AdminConfigUpdatePacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AdminConfigUpdatePacket::encode)
                .decoder(AdminConfigUpdatePacket::decode)
                .consumerMainThread((packet, context) -> handleAdminUpdate(context.getSender(), packet))
                .add();
        channel.messageBuilder(AdminConfigResultPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(AdminConfigResultPacket::encode)
                .decoder(AdminConfigResultPacket::decode)
                .consumerMainThread((packet, context) -> clientHandler.onAdminResult(packet))
                .add();
        // The last message uses id without incrementing it, which gives it id 10.
        channel.messageBuilder(PresentationCompletePacket.class, id, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PresentationCompletePacket::encode)
                .decoder(PresentationCompletePacket::decode)
                .consumerMainThread((packet, context) -> handlePresentationComplete(context.getSender(), packet))
                .add();
        registered = true;
    }

    /**
     * Null is rejected, so clientHandler is never null; the new handler receives only packets that
     * arrive after the swap.
     */
    public static void installClientHandler(ClientPacketHandler handler) {
        clientHandler = Objects.requireNonNull(handler, "handler");
    }

    /**
     * isRemotePresent on the player's connection is what gates every server-to-client send.
     */
    public static boolean supportsClient(ServerPlayer player) {
        return channel != null && channel.isRemotePresent(player.connection.getConnection());
    }

    public static boolean supportsServer(Connection connection) {
        return channel != null && connection != null && channel.isRemotePresent(connection);
    }

    /**
     * Falls back to the given chat component when the client lacks the channel, so the player
     * still learns of the draw.
     */
    public static void notifyDraw(ServerPlayer player, DrawNoticePacket packet, Component fallback) {
        if (!sendIfSupported(player, packet)) player.sendSystemMessage(fallback);
    }

    public static boolean sendHistory(ServerPlayer player, List<HistorySummary> entries) {
        return sendIfSupported(player, new HistoryListPacket(entries));
    }

    /**
     * The return value is ignored, so a player without the channel simply gets no policy update.
     */
    public static void sendPublicConfig(ServerPlayer player, PresentationPolicy policy) {
        sendIfSupported(player, new PublicPresentationConfigPacket(new PublicPresentationConfig(policy)));
    }

    /**
     * Sends to every online player; players without the channel are skipped.
     */
    public static void broadcastPublicConfig(MinecraftServer server, PresentationPolicy policy) {
        server.getPlayerList().getPlayers().forEach(player -> sendPublicConfig(player, policy));
    }

    /**
     * Client-side calls such as this one send straight to the server and throw
     * IllegalStateException if register() has not run; they do not check supportsServer.
     */
    public static void requestHistory() {
        requireChannel().send(HistoryRequestPacket.INSTANCE, PacketDistributor.SERVER.noArg());
    }

    public static void requestReplay(String drawId) {
        requireChannel().send(new ReplayRequestPacket(drawId), PacketDistributor.SERVER.noArg());
    }

    public static void completePresentation(String drawId) {
        requireChannel().send(new PresentationCompletePacket(drawId), PacketDistributor.SERVER.noArg());
    }

    public static void requestAdminConfig() {
        requireChannel().send(AdminConfigRequestPacket.INSTANCE, PacketDistributor.SERVER.noArg());
    }

    public static void updateAdminConfig(long baseRevision, AdminSettings settings) {
        requireChannel().send(new AdminConfigUpdatePacket(baseRevision, settings), PacketDistributor.SERVER.noArg());
    }

    /**
     * Returns false when the overworld is not loaded or the client lacks the channel; history,
     * replay and admin state all come from the overworld.
     */
    public static boolean sendAdminSnapshot(ServerPlayer player) {
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return false;
        return sendIfSupported(player, new AdminConfigSnapshotPacket(ForgeAdminConfigCoordinator.forLevel(overworld).snapshot()));
    }

    /**
     * Requests that have no sender, or that come from a client without the channel, are ignored;
     * the entries are the sender's history mapped to summaries.
     */
    private static void handleHistoryRequest(ServerPlayer player) {
        if (player == null || !supportsClient(player)) return;
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        List<HistorySummary> entries = CalnoLioSavedData.get(overworld)
                .getHistory(player.getUUID())
                .stream()
                .map(CalnoLioSavedData.HistoryEntry::toSummary)
                .toList();
        sendIfSupported(player, new HistoryListPacket(entries));
    }

    private static void handleReplayRequest(ServerPlayer player, ReplayRequestPacket packet) {
        if (player == null || !supportsClient(player)) return;
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        CalnoLioSavedData.get(overworld).findHistory(player.getUUID(), packet.drawId())
                .ifPresentOrElse(entry -> {
                    // A found record whose stack is absent or empty gets a snapshot-unavailable
                    // message instead of a replay; a missing record gets record-not-found.
                    ItemStack stack = entry.getStack().orElse(ItemStack.EMPTY);
                    if (stack.isEmpty()) {
                        player.sendSystemMessage(Component.translatable("message.calnolio.snapshot_unavailable").withStyle(ChatFormatting.RED));
                        return;
                    }
                    sendIfSupported(player, new ReplayResultPacket(entry.toSummary(), stack));
                },
                () -> player.sendSystemMessage(Component.translatable("message.calnolio.record_not_found").withStyle(ChatFormatting.RED)));
    }

    /**
     * Only players whose client has the channel can complete a presentation.
     */
    private static void handlePresentationComplete(ServerPlayer player, PresentationCompletePacket packet) {
        if (player != null && supportsClient(player)) CalnoLioEvents.completePresentation(player, packet.drawId());
    }

    private static void handleAdminRequest(ServerPlayer player) {
        if (player == null || !supportsClient(player)) return;
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        ForgeAdminConfigCoordinator coordinator = ForgeAdminConfigCoordinator.forLevel(overworld);
        // Unauthorized players get a denied result carrying the current revision instead of the
        // settings.
        if (!authorized(player)) {
            sendAdminResult(player, AdminUpdateResult.denied(coordinator.snapshot().revision()));
            return;
        }
        sendIfSupported(player, new AdminConfigSnapshotPacket(coordinator.snapshot()));
    }

    /**
     * The checks run in the same order as for an admin request: sender and channel first, then the
     * loaded overworld, then permission.
     */
    private static void handleAdminUpdate(ServerPlayer player, AdminConfigUpdatePacket packet) {
        if (player == null || !supportsClient(player)) return;
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) return;
        ForgeAdminConfigCoordinator coordinator = ForgeAdminConfigCoordinator.forLevel(overworld);
        if (!authorized(player)) {
            sendAdminResult(player, AdminUpdateResult.denied(coordinator.snapshot().revision()));
            return;
        }
        // The coordinator decides the outcome for the submitted base revision and settings, and
        // whatever result it returns is sent back.
        sendAdminResult(player, coordinator.apply(packet.baseRevision(), packet.settings(), player.getGameProfile()));
    }

    private static void sendAdminResult(ServerPlayer player, AdminUpdateResult result) {
        sendIfSupported(player, new AdminConfigResultPacket(result));
    }

    /**
     * Permission level 2 is the threshold; authorizedPermissionLevel states the same rule on a
     * plain number, so 2 passes and 1 fails.
     */
    private static boolean authorized(ServerPlayer player) {
        return player.createCommandSourceStack().hasPermission(2);
    }

    static boolean authorizedPermissionLevel(int permissionLevel) {
        return permissionLevel >= 2;
    }

    /**
     * Runs the delivery only when supported and reports whether it ran; false means nothing was
     * sent.
     */
    static boolean deliverIfSupported(boolean supported, Runnable delivery) {
        if (!supported) return false;
        delivery.run();
        return true;
    }

    private static boolean sendIfSupported(ServerPlayer player, Object packet) {
        return deliverIfSupported(supportsClient(player), () -> sendUnchecked(player, packet));
    }

    /**
     * Sends without the presence check, so only sendIfSupported calls it.
     */
    private static void sendUnchecked(ServerPlayer player, Object packet) {
        requireChannel().send(packet, PacketDistributor.PLAYER.with(player));
    }

    /**
     * Single access point for the channel, giving a clear error instead of a NullPointerException
     * before registration.
     */
    private static SimpleChannel requireChannel() {
        if (channel == null) {
            throw new IllegalStateException("CalnoLio network channel is not registered");
        }
        return channel;
    }

    /**
     * Client-side receiver for client-bound packets. Every method defaults to doing nothing, so an
     * implementation overrides only the packets it handles, and NOOP overrides none.
     */
    public interface ClientPacketHandler {
        ClientPacketHandler NOOP = new ClientPacketHandler() { };

        default void onDrawNotice(DrawNoticePacket packet) {
        }

        default void onHistoryList(HistoryListPacket packet) {
        }

        default void onReplayResult(ReplayResultPacket packet) {
        }

        default void onPublicConfig(PublicPresentationConfigPacket packet) {
        }

        default void onAdminSnapshot(AdminConfigSnapshotPacket packet) {
        }

        default void onAdminResult(AdminConfigResultPacket packet) {
        }
    }
}
