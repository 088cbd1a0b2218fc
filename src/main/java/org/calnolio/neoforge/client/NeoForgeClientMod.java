/*
 * Client-side wiring for the draw presentation feature. It registers the client config, two key
 * mappings and a HUD layer, then listens on the game bus for player input. That input becomes
 * activity signals in the shared STATE, or it opens draw screens. Server payloads arrive through
 * ClientPayloadHandler, which feeds the same STATE and chooses which screen to open. Each tick
 * first checks that the server exposes the presentation-complete channel, and wipes all state when
 * it does not. The mini overlay is drawn on the HUD when no screen is open, and after screen
 * rendering when one is.
 */
package org.calnolio.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

import org.calnolio.common.client.ActivitySignal;
import org.calnolio.common.client.PresentationMode;
import org.calnolio.neoforge.client.admin.AdminConfigScreen;
import org.calnolio.neoforge.network.NeoForgeNetwork;
import org.calnolio.neoforge.network.payload.AdminConfigResultPayload;
import org.calnolio.neoforge.network.payload.AdminConfigSnapshotPayload;
import org.calnolio.neoforge.network.payload.DrawNoticePayload;
import org.calnolio.neoforge.network.payload.HistoryListPayload;
import org.calnolio.neoforge.network.payload.PresentationCompletePayload;
import org.calnolio.neoforge.network.payload.PublicPresentationConfigPayload;
import org.calnolio.neoforge.network.payload.ReplayResultPayload;

@Mod(value = "calnolio", dist = Dist.CLIENT)
public final class NeoForgeClientMod {
    /**
     * Shared by every listener and by the payload handler. It is emptied by clearConnectionState
     * on logout or whenever the server lacks the channel.
     */
    private static final NeoForgeClientState STATE = new NeoForgeClientState();
    private static final MiniCarouselOverlay MINI_OVERLAY = new MiniCarouselOverlay();
    private static final KeyMapping OPEN_DRAW = new KeyMapping(
        "key.calnolio.open_draw", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.calnolio");
    private static final KeyMapping OPEN_ADMIN = new KeyMapping(
        "key.calnolio.open_admin", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), "key.categories.calnolio");
    private static final ResourceLocation MINI_LAYER = ResourceLocation.fromNamespaceAndPath("calnolio", "mini_draw");
    /**
     * NaN means there is no previous sample, so the first tick after a reset can never count as a
     * rapid look.
     */
    private static float lastYaw = Float.NaN;
    private static float lastPitch = Float.NaN;

    public NeoForgeClientMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, NeoForgeClientConfig.SPEC);
        modBus.addListener(NeoForgeClientMod::registerKeys);
        modBus.addListener(NeoForgeClientMod::registerLayers);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientMod::onClientTick);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientMod::onInteraction);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientMod::onScreenMouse);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientMod::onScreenRender);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientMod::onChatTyped);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientMod::onMouseButton);
        NeoForge.EVENT_BUS.addListener(NeoForgeClientMod::onLoggingOut);
        NeoForgeNetwork.installClientHandler(new ClientPayloadHandler());
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_DRAW);
        event.register(OPEN_ADMIN);
    }

    private static void registerLayers(RegisterGuiLayersEvent event) {
        // Skipped while any screen is open, because onScreenRender draws the overlay over screens
        // instead; without this check it would be drawn twice.
        event.registerAbove(VanillaGuiLayers.TAB_LIST, MINI_LAYER, (graphics, deltaTracker) -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.options.hideGui || minecraft.screen != null) return;
            renderMini(graphics);
        });
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!serverSupportsCalnoLio(minecraft)) {
            clearConnectionState();
            // Presses are drained while unsupported so they do not pile up and fire later on a
            // supporting server.
            while (OPEN_DRAW.consumeClick()) {}
            while (OPEN_ADMIN.consumeClick()) {}
            return;
        }

        if (minecraft.player != null) recordMovementActivity(minecraft);
        // Every queued press calls openPendingPresentation, but only the first can open a screen.
        // After that the open screen makes the rest return early.
        while (OPEN_DRAW.consumeClick()) {
            openPendingPresentation(minecraft);
        }
        while (OPEN_ADMIN.consumeClick()) {
            // Only sends the request; the screen is opened later by onAdminSnapshot when the
            // snapshot arrives.
            if (minecraft.screen == null) NeoForgeNetwork.requestAdminConfig();
        }
        // Notices routed to FULL while a screen was open wait in the queue and are opened here on
        // the first tick with no screen.
        if (minecraft.screen == null) {
            NeoForgeClientState.Presentation automatic = STATE.pollPresentation(PresentationMode.FULL);
            if (automatic != null) minecraft.setScreen(new DrawCarouselScreen(automatic));
        }
    }

    private static void recordMovementActivity(Minecraft minecraft) {
        float yaw = minecraft.player.getYRot();
        float pitch = minecraft.player.getXRot();
        boolean moving = minecraft.options.keyUp.isDown()
            || minecraft.options.keyDown.isDown()
            || minecraft.options.keyLeft.isDown()
            || minecraft.options.keyRight.isDown();
        if (moving) STATE.recordActivity(ActivitySignal.MOVEMENT, System.currentTimeMillis());
        // Needs a movement key held plus a turn of at least 2 degrees since the last tick. For
        // example, yaw 10 to 12.5 counts, but 10 to 11.9 with pitch unchanged does not.
        if (moving && !Float.isNaN(lastYaw)
            && (Math.abs(yaw - lastYaw) >= 2.0F || Math.abs(pitch - lastPitch) >= 2.0F)) {
            STATE.recordActivity(ActivitySignal.RAPID_MOVE_AND_LOOK, System.currentTimeMillis());
        }
        // Updated on every tick, moving or not, so the next comparison is always against the
        // previous tick's angles.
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
        // Clicks count as activity only inside container screens. Clicks on other screens are
        // ignored.
        if (event.getScreen() instanceof AbstractContainerScreen<?>) {
            STATE.recordActivity(ActivitySignal.CONTAINER_CLICKS, System.currentTimeMillis());
        }
    }

    private static void onScreenRender(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui) return;
        renderMini(event.getGuiGraphics());
    }

    private static void renderMini(GuiGraphics graphics) {
        NeoForgeClientState.Presentation mini = STATE.peekMiniPresentation();
        if (mini == null) return;
        // The overlay returns a drawId once it has finished with a presentation.
        // completeMiniPresentation is true only while that draw is still queued, so the server is
        // told once even if render reports it again.
        String completedDrawId = MINI_OVERLAY.render(graphics, mini);
        if (completedDrawId != null && STATE.completeMiniPresentation(completedDrawId)) {
            NeoForgeNetwork.completePresentation(completedDrawId);
        }
    }

    private static void onChatTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (event.getScreen() instanceof ChatScreen) {
            STATE.recordActivity(ActivitySignal.CHAT_INPUT, System.currentTimeMillis());
        }
    }

    private static void onMouseButton(InputEvent.MouseButton.Post event) {
        if (event.getAction() != GLFW.GLFW_PRESS || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        Minecraft minecraft = Minecraft.getInstance();
        // Only a left press on the bare HUD with a queued mini presentation can open it. Clicks
        // over screens are handled by the screens themselves.
        if (minecraft.screen != null || STATE.peekMiniPresentation() == null) return;
        // Converts window pixels to GUI-scaled units. For example, xpos 960 on a 1920-pixel-wide
        // window with a scaled width of 480 gives 240.
        double mouseX = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth()
            / minecraft.getWindow().getScreenWidth();
        double mouseY = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight()
            / minecraft.getWindow().getScreenHeight();
        if (MINI_OVERLAY.contains(minecraft.getWindow().getGuiScaledWidth(),
            minecraft.getWindow().getGuiScaledHeight(), mouseX, mouseY)) {
            openPendingPresentation(minecraft);
        }
    }

    private static void openPendingPresentation(Minecraft minecraft) {
        if (minecraft.screen != null || !serverSupportsCalnoLio(minecraft)) return;
        // Queued MINI entries come first, then PROMPT, then FULL. When nothing is queued, the last
        // shown draw is reopened.
        NeoForgeClientState.Presentation presentation = STATE.pollManualPresentation();
        if (presentation == null) presentation = STATE.reopenLastPresentation();
        if (presentation != null) minecraft.setScreen(new DrawCarouselScreen(presentation));
    }

    private static boolean serverSupportsCalnoLio(Minecraft minecraft) {
        // Support is detected by the connection having the presentation-complete channel. A null
        // connection means there is no server, so support is false.
        return minecraft.getConnection() != null
            && minecraft.getConnection().hasChannel(PresentationCompletePayload.TYPE);
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clearConnectionState();
    }

    /**
     * Resetting the look samples to NaN stops the first tick on a new connection from comparing
     * against angles from the old one.
     */
    private static void clearConnectionState() {
        STATE.reset();
        MINI_OVERLAY.reset();
        lastYaw = Float.NaN;
        lastPitch = Float.NaN;
    }

    private static final class ClientPayloadHandler implements NeoForgeNetwork.ClientPayloadHandler {
        @Override
        public void onDrawNotice(DrawNoticePayload payload) {
            Minecraft minecraft = Minecraft.getInstance();
            // Passing whether a screen is open lets the router pick a less intrusive mode. A false
            // result means a duplicate notice, so nothing opens.
            if (!STATE.accept(payload.notice(), payload.stack(), System.currentTimeMillis(), minecraft.screen != null))
                return;
            if (minecraft.screen == null) {
                NeoForgeClientState.Presentation automatic = STATE.pollPresentation(PresentationMode.FULL);
                if (automatic != null) minecraft.setScreen(new DrawCarouselScreen(automatic));
            }
        }

        @Override
        public void onHistoryList(HistoryListPayload payload) {
            STATE.acceptHistory(payload.entries());
            Minecraft minecraft = Minecraft.getInstance();
            // An open history screen is reused because it reads STATE directly, so the new entries
            // show without replacing it.
            if (!(minecraft.screen instanceof DrawHistoryScreen)) {
                minecraft.setScreen(new DrawHistoryScreen(STATE));
            }
        }

        @Override
        public void onReplayResult(ReplayResultPayload payload) {
            // The replay carousel replaces whatever screen is current. takeReplayPresentation
            // clears the stored replay so it opens once.
            STATE.acceptReplay(payload.summary(), payload.stack());
            NeoForgeClientState.Presentation presentation = STATE.takeReplayPresentation();
            if (presentation != null) {
                Minecraft.getInstance().setScreen(new DrawCarouselScreen(presentation));
            }
        }

        @Override
        public void onPublicConfig(PublicPresentationConfigPayload payload) {
            STATE.acceptPublicPolicy(payload.policy());
        }

        @Override
        public void onAdminSnapshot(AdminConfigSnapshotPayload payload) {
            // The snapshot either builds the admin model or rebases the existing one. The admin
            // screen is then opened over whatever screen is current.
            STATE.acceptAdminSnapshot(payload);
            if (STATE.adminModel() != null) {
                Minecraft.getInstance().setScreen(new AdminConfigScreen(STATE, STATE.adminModel()));
            }
        }

        @Override
        public void onAdminResult(AdminConfigResultPayload payload) {
            // The result goes into the model before the screen decision, so an open admin screen
            // can show a rejected result.
            STATE.acceptAdminResult(payload);
            // A successful apply closes the admin screen. Otherwise it stays open so the result can
            // be shown.
            if (payload.result().applied() && Minecraft.getInstance().screen instanceof AdminConfigScreen) {
                Minecraft.getInstance().setScreen(null);
            }
        }
    }
}
