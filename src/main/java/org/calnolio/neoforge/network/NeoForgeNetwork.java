/*
 * Wires the mod's custom packets for NeoForge and holds the server and client code that sends and
 * handles them. Registration binds each payload type and direction under the current protocol
 * version as optional, and every server-to-client send goes through sendIfSupported, which skips
 * players whose connection lacks that channel. Incoming client-side payloads are handed on the
 * main thread to the installed ClientPayloadHandler, a no-op until one is installed. Server-side
 * handlers first require a ServerPlayer sender, read history from the overworld's saved data, and
 * gate admin config on permission level 2 through a coordinator created lazily on first need.
 */
package org.calnolio.neoforge.network;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.protocol.HistorySummary;
import org.calnolio.common.protocol.ProtocolVersion;
import org.calnolio.neoforge.NeoForgeConfigStore;
import org.calnolio.neoforge.NeoForgeDrawEvents;
import org.calnolio.neoforge.NeoForgeSavedData;
import org.calnolio.neoforge.admin.NeoForgeAdminConfigCoordinator;
import org.calnolio.neoforge.admin.NeoForgeConfigPersistence;
import org.calnolio.neoforge.network.payload.AdminConfigRequestPayload;
import org.calnolio.neoforge.network.payload.AdminConfigResultPayload;
import org.calnolio.neoforge.network.payload.AdminConfigSnapshotPayload;
import org.calnolio.neoforge.network.payload.AdminConfigUpdatePayload;
import org.calnolio.neoforge.network.payload.DrawNoticePayload;
import org.calnolio.neoforge.network.payload.HistoryListPayload;
import org.calnolio.neoforge.network.payload.HistoryRequestPayload;
import org.calnolio.neoforge.network.payload.PresentationCompletePayload;
import org.calnolio.neoforge.network.payload.PublicPresentationConfigPayload;
import org.calnolio.neoforge.network.payload.ReplayRequestPayload;
import org.calnolio.neoforge.network.payload.ReplayResultPayload;

public final class NeoForgeNetwork {
    /**
     * Volatile so a handler installed on one thread is seen by packet work running on another;
     * never null, since install rejects null.
     */
    private static volatile ClientPayloadHandler clientHandler = ClientPayloadHandler.NOOP;
    /**
     * Null until ensureAdminCoordinator or installAdminCoordinator sets it; volatile for the
     * double-checked creation in ensureAdminCoordinator.
     */
    private static volatile NeoForgeAdminConfigCoordinator adminCoordinator;

    private NeoForgeNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // optional() marks these payloads as not required, so a peer without them is not
        // disconnected during channel negotiation.
        PayloadRegistrar registrar = event.registrar(ProtocolVersion.CURRENT).optional();
        // Each binding names the direction, the codec that encodes and decodes the payload, and
        // the payload's own static handle method.
        registrar.playToClient(DrawNoticePayload.TYPE, DrawNoticePayload.STREAM_CODEC,
                (payload, context) -> DrawNoticePayload.handle(payload, context));
        registrar.playToClient(HistoryListPayload.TYPE, HistoryListPayload.STREAM_CODEC,
                (payload, context) -> HistoryListPayload.handle(payload, context));
        registrar.playToClient(ReplayResultPayload.TYPE, ReplayResultPayload.STREAM_CODEC,
                (payload, context) -> ReplayResultPayload.handle(payload, context));
        registrar.playToClient(PublicPresentationConfigPayload.TYPE,
                PublicPresentationConfigPayload.STREAM_CODEC,
                (payload, context) -> PublicPresentationConfigPayload.handle(payload, context));
        registrar.playToServer(HistoryRequestPayload.TYPE, HistoryRequestPayload.STREAM_CODEC,
                (payload, context) -> HistoryRequestPayload.handle(payload, context));
        registrar.playToServer(ReplayRequestPayload.TYPE, ReplayRequestPayload.STREAM_CODEC,
                (payload, context) -> ReplayRequestPayload.handle(payload, context));
        registrar.playToServer(PresentationCompletePayload.TYPE,
                PresentationCompletePayload.STREAM_CODEC,
                (payload, context) -> PresentationCompletePayload.handle(payload, context));
        registrar.playToClient(AdminConfigSnapshotPayload.TYPE, AdminConfigSnapshotPayload.STREAM_CODEC,
                (payload, context) -> AdminConfigSnapshotPayload.handle(payload, context));
        registrar.playToClient(AdminConfigResultPayload.TYPE, AdminConfigResultPayload.STREAM_CODEC,
                (payload, context) -> AdminConfigResultPayload.handle(payload, context));
        registrar.playToServer(AdminConfigRequestPayload.TYPE, AdminConfigRequestPayload.STREAM_CODEC,
                (payload, context) -> AdminConfigRequestPayload.handle(payload, context));
        registrar.playToServer(AdminConfigUpdatePayload.TYPE, AdminConfigUpdatePayload.STREAM_CODEC,
                (payload, context) -> AdminConfigUpdatePayload.handle(payload, context));
    }

    public static void installClientHandler(ClientPayloadHandler handler) {
        clientHandler = Objects.requireNonNull(handler, "handler");
    }

    public static void installAdminCoordinator(NeoForgeAdminConfigCoordinator coordinator) {
        adminCoordinator = Objects.requireNonNull(coordinator, "coordinator");
    }

    /**
     * Returns false both when no coordinator can be created because no overworld is loaded and
     * when the client lacks the snapshot channel.
     */
    public static boolean sendAdminSnapshot(ServerPlayer player) {
        ensureAdminCoordinator(player);
        if (adminCoordinator == null) {
            return false;
        }
        return sendIfSupported(player, new AdminConfigSnapshotPayload(adminCoordinator.snapshot()));
    }

    public static boolean sendAdminResult(ServerPlayer player, AdminUpdateResult result) {
        return sendIfSupported(player, new AdminConfigResultPayload(result));
    }

    /**
     * Client-side; the server replies with a snapshot or, if the sender lacks permission, a denied
     * result.
     */
    public static void requestAdminConfig() {
        PacketDistributor.sendToServer(new AdminConfigRequestPayload());
    }

    /**
     * baseRevision is the snapshot revision the edit was based on; the server passes it to the
     * coordinator's apply together with the settings.
     */
    public static void submitAdminConfig(long baseRevision, AdminSettings settings) {
        PacketDistributor.sendToServer(new AdminConfigUpdatePayload(baseRevision, settings));
    }

    public static void handleAdminRequest(IPayloadContext context) {
        // enqueueWork moves the body onto the main game thread, where saved data and config are
        // touched.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Created before the permission check so a denied reply can carry the current
            // revision; it falls back to 0 only when no overworld is loaded.
            ensureAdminCoordinator(player);
            if (!authorized(player)) {
                sendAdminResult(player, AdminUpdateResult.denied(
                        adminCoordinator == null ? 0L : adminCoordinator.snapshot().revision()));
                return;
            }
            sendAdminSnapshot(player);
        });
    }

    public static void handleAdminUpdate(AdminConfigUpdatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Unlike the request path this does not create the coordinator, so an update arriving
            // while none exists is denied with revision 0.
            if (!authorized(player) || adminCoordinator == null) {
                sendAdminResult(player, AdminUpdateResult.denied(
                        adminCoordinator == null ? 0L : adminCoordinator.snapshot().revision()));
                return;
            }
            // The coordinator's result, whatever it is, is sent back unchanged.
            sendAdminResult(player, adminCoordinator.apply(payload.baseRevision(), payload.settings()));
        });
    }

    public static void handleAdminSnapshot(AdminConfigSnapshotPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientHandler.onAdminSnapshot(payload));
    }

    public static void handleAdminResult(AdminConfigResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientHandler.onAdminResult(payload));
    }

    private static boolean authorized(ServerPlayer player) {
        // Uses the player's own command source, so the level checked is the one vanilla commands
        // see; 2 or higher passes.
        return player.createCommandSourceStack().hasPermission(2);
    }

    public static boolean supportsClient(ServerPlayer player, CustomPacketPayload payload) {
        // True only when the client negotiated this payload's channel.
        return player.connection.hasChannel(payload.type());
    }

    public static void notifyDraw(ServerPlayer player, DrawNoticePayload payload, Component fallback) {
        // Clients without the channel still learn of the draw through the plain chat fallback.
        if (!sendIfSupported(player, payload)) {
            player.sendSystemMessage(fallback);
        }
    }

    public static boolean sendHistory(ServerPlayer player, List<HistorySummary> entries) {
        return sendIfSupported(player, new HistoryListPayload(entries));
    }

    public static void sendPublicConfig(ServerPlayer player, PresentationPolicy policy) {
        // The send result is dropped, so unsupported clients just receive nothing.
        sendIfSupported(player, new PublicPresentationConfigPayload(policy));
    }

    public static void broadcastPublicConfig(MinecraftServer server, PresentationPolicy policy) {
        // Sends to each online player separately; players without the channel are skipped.
        server.getPlayerList().getPlayers().forEach(player -> sendPublicConfig(player, policy));
    }

    public static void requestHistory() {
        PacketDistributor.sendToServer(new HistoryRequestPayload());
    }

    public static void requestReplay(String drawId) {
        PacketDistributor.sendToServer(new ReplayRequestPayload(drawId));
    }

    public static void completePresentation(String drawId) {
        PacketDistributor.sendToServer(new PresentationCompletePayload(drawId));
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Creating the coordinator at login means later admin updates find it in place.
        ensureAdminCoordinator(player);
        // Each joining player gets the presentation policy from the config in force at that
        // moment.
        sendPublicConfig(player, NeoForgeConfigStore.current().presentationPolicy());
    }

    private static void ensureAdminCoordinator(ServerPlayer player) {
        // Lock-free fast path once the coordinator exists.
        if (adminCoordinator != null) {
            return;
        }
        // The overworld's saved data backs the mob spawn flag; with no overworld the coordinator
        // stays null and callers handle that.
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }
        NeoForgeSavedData data = NeoForgeSavedData.get(overworld);
        // Double-checked: two threads passing the first check can both reach here, and only the
        // first to take the lock creates the coordinator while the other then sees it non-null.
        synchronized (NeoForgeNetwork.class) {
            if (adminCoordinator == null) {
                // Seeded from the current config and the saved mob spawn flag, and given the
                // persistence store, the mob spawn setter, NeoForgeDrawEvents.invalidateItemCache,
                // a consumer that ignores its input, and NeoForgeConfigStore.applyRuntime.
                adminCoordinator = new NeoForgeAdminConfigCoordinator(
                        new AdminSettings(NeoForgeConfigStore.current(), data.isMobSpawnEnabled()),
                        new NeoForgeConfigPersistence(),
                        enabled -> {
                            // Marking the data dirty makes the new flag save with the world.
                            data.setMobSpawnEnabled(enabled);
                            data.setDirty();
                        },
                        NeoForgeDrawEvents::invalidateItemCache,
                        ignored -> {},
                        NeoForgeConfigStore::applyRuntime);
            }
        }
    }

    public static void handleDrawNotice(DrawNoticePayload payload, IPayloadContext context) {
        // Client-bound handlers defer to the installed handler on the main thread; with NOOP
        // installed the payload is dropped.
        context.enqueueWork(() -> clientHandler.onDrawNotice(payload));
    }

    public static void handleHistoryList(HistoryListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientHandler.onHistoryList(payload));
    }

    public static void handleReplayResult(ReplayResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientHandler.onReplayResult(payload));
    }

    public static void handlePublicConfig(PublicPresentationConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientHandler.onPublicConfig(payload));
    }

    public static void handleHistoryRequest(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
            if (overworld == null) {
                return;
            }
            // History is looked up by the sender's own UUID, so a player only receives their own
            // entries, and only if their client supports the list payload.
            List<HistorySummary> entries = NeoForgeSavedData.get(overworld).getHistory(player.getUUID())
                    .stream().map(NeoForgeSavedData.HistoryEntry::toSummary).toList();
            sendIfSupported(player, new HistoryListPayload(entries));
        });
    }

    public static void handleReplayRequest(ReplayRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
            if (overworld == null) {
                return;
            }
            // Matched by both the sender's UUID and the requested drawId, so a draw id belonging
            // to another player finds nothing and gets the "record_not_found" message.
            NeoForgeSavedData.get(overworld).findHistory(player.getUUID(), payload.drawId())
                    .ifPresentOrElse(entry -> {
                        // A record can exist without a stored stack; an empty stack gets a red
                        // error message instead of a replay.
                        ItemStack stack = entry.getStack().orElse(ItemStack.EMPTY);
                        if (stack.isEmpty()) {
                            player.sendSystemMessage(Component.translatable(
                                            "message.calnolio.snapshot_unavailable")
                                    .withStyle(ChatFormatting.RED));
                            return;
                        }
                        sendIfSupported(player, new ReplayResultPayload(entry.toSummary(), stack));
                    }, () -> player.sendSystemMessage(Component.translatable(
                                    "message.calnolio.record_not_found")
                            .withStyle(ChatFormatting.RED)));
        });
    }

    public static void handlePresentationComplete(PresentationCompletePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Non-player senders are ignored; completion is handed to NeoForgeDrawEvents with the
            // draw id as sent.
            if (context.player() instanceof ServerPlayer player) {
                NeoForgeDrawEvents.completePresentation(player, payload.drawId());
            }
        });
    }

    private static boolean sendIfSupported(ServerPlayer player, CustomPacketPayload payload) {
        // Nothing is sent to a connection that lacks the channel; the boolean lets callers choose
        // a fallback.
        if (!supportsClient(player, payload)) {
            return false;
        }
        PacketDistributor.sendToPlayer(player, payload);
        return true;
    }

    /**
     * Client-side callbacks, one per client-bound payload, each with an empty default so an
     * implementation overrides only the ones it needs.
     */
    public interface ClientPayloadHandler {
        /**
         * Default handler until installClientHandler runs; every payload it gets is ignored.
         */
        ClientPayloadHandler NOOP = new ClientPayloadHandler() {
        };

        default void onDrawNotice(DrawNoticePayload payload) {
        }

        default void onHistoryList(HistoryListPayload payload) {
        }

        default void onReplayResult(ReplayResultPayload payload) {
        }

        default void onPublicConfig(PublicPresentationConfigPayload payload) {
        }

        default void onAdminSnapshot(AdminConfigSnapshotPayload payload) {
        }

        default void onAdminResult(AdminConfigResultPayload payload) {
        }
    }
}
