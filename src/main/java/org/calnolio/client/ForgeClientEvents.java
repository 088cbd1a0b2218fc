/*
 * Turns Forge client events into calls on one shared ForgeClientState and opens the draw, history
 * and admin screens it yields. Each tick drains the two key mappings, records movement activity,
 * and opens a queued FULL presentation when no screen is showing. Input handlers record activity
 * signals, which feed the busy check the state uses when it routes a notice. The mini overlay is
 * drawn both in the world and over screens, and a click inside it opens the pending presentation.
 * Packets arrive through ClientPacketHandler, which updates STATE before deciding which screen to
 * show.
 */
package org.calnolio.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.calnolio.client.admin.AdminConfigScreen;
import org.calnolio.client.admin.AdminScreenModel;
import org.calnolio.common.client.ActivitySignal;
import org.calnolio.common.client.PresentationMode;
import org.calnolio.network.AdminConfigResultPacket;
import org.calnolio.network.AdminConfigSnapshotPacket;
import org.calnolio.network.DrawNoticePacket;
import org.calnolio.network.ForgeNetwork;
import org.calnolio.network.HistoryListPacket;
import org.calnolio.network.PublicPresentationConfigPacket;
import org.calnolio.network.ReplayResultPacket;

public final class ForgeClientEvents {
    /**
     * Single state instance shared by every handler and by the screens it is passed to; it is
     * cleared on logout and whenever the server lacks support.
     */
    private static final ForgeClientState STATE = new ForgeClientState();
    private static final MiniCarouselOverlay MINI_OVERLAY = new MiniCarouselOverlay();
    private static final KeyMapping OPEN_DRAW = new KeyMapping(
            "key.calnolio.open_draw",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_G,
            "key.categories.calnolio"
    );
    /**
     * Unbound by default, so the admin request can only be triggered after the player assigns a
     * key.
     */
    private static final KeyMapping OPEN_ADMIN = new KeyMapping(
            "key.calnolio.open_admin",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.calnolio"
    );
    /**
     * Guards register so repeated calls add no duplicate listeners or config.
     */
    private static boolean registered;
    /**
     * NaN marks "no previous sample", so the first tick after a reset never counts as a rapid look
     * change.
     */
    private static float lastYaw = Float.NaN;
    private static float lastPitch = Float.NaN;

    private ForgeClientEvents() {}

    /**
     * Synchronized together with the registered flag, so only the first call registers the client
     * config, the key mappings, every bus listener and the packet handler.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(ForgeClientEvents::registerKeys);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onInteraction);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onScreenMouse);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onScreenRender);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onChatTyped);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onMouseButton);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onChatOverlay);
        MinecraftForge.EVENT_BUS.addListener(ForgeClientEvents::onLoggingOut);
        ForgeNetwork.installClientHandler(new ClientPacketHandler());
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_DRAW);
        event.register(OPEN_ADMIN);
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires at both START and END; acting only on END keeps each key drain and
        // poll to once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (!serverSupportsCalnoLio(minecraft)) {
            clearConnectionState();
            // Presses are drained even when nothing can be opened, so clicks made on an
            // unsupported server do not all fire once a supporting connection appears.
            while (OPEN_DRAW.consumeClick()) {}
            while (OPEN_ADMIN.consumeClick()) {}
            return;
        }
        if (minecraft.player != null) {
            recordMovementActivity(minecraft);
        }
        // Each buffered press tries to open a presentation; after the first one opens a screen,
        // openPendingPresentation returns early for the rest.
        while (OPEN_DRAW.consumeClick()) {
            openPendingPresentation(minecraft);
        }
        while (OPEN_ADMIN.consumeClick()) {
            if (minecraft.screen == null) {
                // The admin screen is opened later, by onAdminSnapshot, when the server answers
                // this request.
                ForgeNetwork.requestAdminConfig();
            }
        }
        // Checked after the key handling, so a screen opened by a key press this tick blocks the
        // automatic FULL presentation.
        if (minecraft.screen == null) {
            ForgeClientState.Presentation automatic = STATE.pollPresentation(PresentationMode.FULL);
            if (automatic != null) {
                minecraft.setScreen(new DrawCarouselScreen(automatic));
            }
        }
    }

    private static void recordMovementActivity(Minecraft minecraft) {
        float yaw = minecraft.player.getYRot();
        float pitch = minecraft.player.getXRot();
        // Only the four walking keys count as movement; jumping, sneaking and camera motion alone
        // record nothing.
        boolean moving = minecraft.options.keyUp.isDown()
                || minecraft.options.keyDown.isDown()
                || minecraft.options.keyLeft.isDown()
                || minecraft.options.keyRight.isDown();
        if (moving) {
            STATE.recordActivity(ActivitySignal.MOVEMENT, System.currentTimeMillis());
        }
        // A rapid signal needs movement plus a change of at least 2 degrees since the previous
        // tick, e.g. yaw 10.0 then 12.5 gives 2.5 and records it, while 10.0 then 11.5 does not.
        if (moving
                && !Float.isNaN(lastYaw)
                && (Math.abs(yaw - lastYaw) >= 2.0F || Math.abs(pitch - lastPitch) >= 2.0F)) {
            STATE.recordActivity(ActivitySignal.RAPID_MOVE_AND_LOOK, System.currentTimeMillis());
        }
        // Updated on every tick with a player, moving or not, so the comparison always spans
        // exactly one tick.
        lastYaw = yaw;
        lastPitch = pitch;
    }

    private static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack()) {
            STATE.recordActivity(ActivitySignal.COMBAT, System.currentTimeMillis());
        } else if (event.isUseItem()) {
            STATE.recordActivity(ActivitySignal.ITEM_USE, System.currentTimeMillis());
        }
    }

    private static void onScreenMouse(ScreenEvent.MouseButtonPressed.Pre event) {
        // Only clicks inside container screens count, not clicks on menus or other screens.
        if (event.getScreen() instanceof AbstractContainerScreen<?>) {
            STATE.recordActivity(ActivitySignal.CONTAINER_CLICKS, System.currentTimeMillis());
        }
    }

    private static void onChatTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (event.getScreen() instanceof ChatScreen) {
            STATE.recordActivity(ActivitySignal.CHAT_INPUT, System.currentTimeMillis());
        }
    }

    private static void onMouseButton(InputEvent.MouseButton.Post event) {
        if (event.getAction() != InputConstants.PRESS || event.getButton() != InputConstants.MOUSE_BUTTON_LEFT) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Clicks only matter in the world view while a mini presentation is queued, matching where
        // onChatOverlay draws it.
        if (minecraft.screen != null || STATE.peekMiniPresentation() == null) {
            return;
        }
        // Converts raw window pixels to GUI-scaled units, e.g. xpos 960 on a 1920-pixel window
        // with a 480-unit scaled width gives 240, the space MINI_OVERLAY.contains works in.
        double mouseX = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth()
                / minecraft.getWindow().getScreenWidth();
        double mouseY = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight()
                / minecraft.getWindow().getScreenHeight();
        if (MINI_OVERLAY.contains(
                minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight(),
                mouseX,
                mouseY
        )) {
            openPendingPresentation(minecraft);
        }
    }

    private static void onChatOverlay(CustomizeGuiOverlayEvent.Chat event) {
        Minecraft minecraft = Minecraft.getInstance();
        // This hook draws the mini overlay only in the world view; onScreenRender covers the case
        // where a screen is open.
        if (!minecraft.options.hideGui && minecraft.screen == null) {
            renderMini(event.getGuiGraphics());
        }
    }

    private static void onScreenRender(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!minecraft.options.hideGui) {
            renderMini(event.getGuiGraphics());
        }
    }

    private static void renderMini(GuiGraphics graphics) {
        ForgeClientState.Presentation mini = STATE.peekMiniPresentation();
        if (mini == null) {
            return;
        }
        // The overlay returns a draw id once it has finished showing it; completeMiniPresentation
        // returns true only while that notice is still queued, so the server hears of each
        // completion once.
        String completedDrawId = MINI_OVERLAY.render(graphics, mini);
        if (completedDrawId != null && STATE.completeMiniPresentation(completedDrawId)) {
            ForgeNetwork.completePresentation(completedDrawId);
        }
    }

    private static void openPendingPresentation(Minecraft minecraft) {
        if (minecraft.screen != null || !serverSupportsCalnoLio(minecraft)) {
            return;
        }
        // Queued presentations take priority; only when none can be polled is the last shown one
        // reopened, marked as already revealed.
        ForgeClientState.Presentation presentation = STATE.pollManualPresentation();
        if (presentation == null) {
            presentation = STATE.reopenLastPresentation();
        }
        if (presentation != null) {
            minecraft.setScreen(new DrawCarouselScreen(presentation));
        }
    }

    private static boolean serverSupportsCalnoLio(Minecraft minecraft) {
        // Both a live connection and a positive check from ForgeNetwork are required; all opening
        // and notice handling is gated on this.
        return minecraft.getConnection() != null
                && ForgeNetwork.supportsServer(minecraft.getConnection().getConnection());
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clearConnectionState();
    }

    /**
     * Restores the fresh-login state, including the NaN look samples, so stale notices, overlay
     * state or angles never carry into the next server.
     */
    private static void clearConnectionState() {
        STATE.reset();
        MINI_OVERLAY.reset();
        lastYaw = Float.NaN;
        lastPitch = Float.NaN;
    }
    private static final class ClientPacketHandler
            implements ForgeNetwork.ClientPacketHandler {
        @Override
        public void onDrawNotice(DrawNoticePacket packet) {
            Minecraft minecraft = Minecraft.getInstance();
            // Whether a screen is open is passed in, so the state can route the notice away from
            // an automatic full presentation; a rejected notice opens nothing.
            if (!STATE.acceptNotice(
                    packet,
                    System.currentTimeMillis(),
                    minecraft.screen != null
            )) {
                return;
            }
            if (minecraft.screen == null) {
                ForgeClientState.Presentation automatic = STATE.pollPresentation(PresentationMode.FULL);
                if (automatic != null) {
                    minecraft.setScreen(new DrawCarouselScreen(automatic));
                }
            }
        }

        @Override
        public void onHistoryList(HistoryListPacket packet) {
            STATE.acceptHistory(packet);
            Minecraft minecraft = Minecraft.getInstance();
            // Only the first history list opens the screen; later lists just update STATE, which
            // the open history screen reads.
            if (!(minecraft.screen instanceof DrawHistoryScreen)) {
                minecraft.setScreen(new DrawHistoryScreen(STATE));
            }
        }

        @Override
        public void onReplayResult(ReplayResultPacket packet) {
            STATE.acceptReplay(packet);
            // The replay is taken once, so it is shown at most once per replay result.
            ForgeClientState.Presentation presentation = STATE.takeReplayPresentation();
            if (presentation != null) {
                Minecraft.getInstance().setScreen(new DrawCarouselScreen(presentation));
            }
        }

        @Override
        public void onPublicConfig(PublicPresentationConfigPacket packet) {
            STATE.acceptPublicConfig(packet);
        }

        @Override
        public void onAdminSnapshot(AdminConfigSnapshotPacket packet) {
            STATE.acceptAdminSnapshot(packet);
            AdminScreenModel model = STATE.adminModel();
            // Each snapshot opens a fresh admin screen over whatever is showing, built from the
            // model kept in STATE.
            if (model != null) {
                Minecraft.getInstance().setScreen(new AdminConfigScreen(STATE, model));
            }
        }

        @Override
        public void onAdminResult(AdminConfigResultPacket packet) {
            STATE.acceptAdminResult(packet);
            // The admin screen closes only when the server reports the change as applied;
            // otherwise it stays open with the result recorded in the model.
            if (Minecraft.getInstance().screen instanceof AdminConfigScreen screen
                    && packet.result().applied()) {
                Minecraft.getInstance().setScreen(null);
            }
        }
    }
}
