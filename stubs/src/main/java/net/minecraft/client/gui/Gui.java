// Stand-in for Minecraft's Gui: the in-game HUD; vanilla layers draw nothing here, mod layers are added around them.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public final class Gui {
    private final LayeredDraw layers = new LayeredDraw();

    public Gui() {
        for (String name : new String[] {"hotbar", "experience_bar", "chat", "tab_list", "subtitle_overlay"}) {
            layers.layers().add(new LayeredDraw.Named(ResourceLocation.withDefaultNamespace(name), (graphics, delta) -> {}));
        }
    }

    public LayeredDraw layers() {
        return layers;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        layers.render(graphics, deltaTracker);
    }
}
