// Stand-in for NeoForge's ClientHooks: posts the NeoForge client events around the game's client code.
package net.neoforged.neoforge.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge's ClientHooks is static helpers called from patched game code; here the stub Minecraft
 * calls these methods, and the posted events carry no mouse coordinates.
 */
public final class ClientHooks implements Minecraft.LoaderHooks {
    @Override
    public void tickPre() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
    }

    @Override
    public void tickPost() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void screenRenderPost(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
    }

    @Override
    public void screenMousePressedPre(Screen screen, double mouseX, double mouseY, int button) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen));
    }

    @Override
    public void screenCharTypedPre(Screen screen, char codePoint, int modifiers) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen));
    }

    @Override
    public void mouseButton(int button, int action) {
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action));
    }

    @Override
    public void interaction(boolean attack, KeyMapping mapping) {
        NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(mapping));
    }
}
