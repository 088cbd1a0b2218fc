// Stand-in for Minecraft's LayeredDraw: HUD layers drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public final class LayeredDraw {
    private final List<Named> layers = new ArrayList<>();

    public List<Named> layers() {
        return layers;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // Minecraft raises the pose's z between layers; this stub leaves the pose untouched.
        for (Named named : List.copyOf(layers)) {
            named.layer().render(graphics, deltaTracker);
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    public record Named(ResourceLocation id, Layer layer) {
    }
}
