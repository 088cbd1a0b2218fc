// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event placing HUD layers among the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final List<LayeredDraw.Named> layers;

    public RegisterGuiLayersEvent(List<LayeredDraw.Named> layers) {
        this.layers = layers;
    }

    /**
     * Only registerAbove exists here; NeoForge's event also offers registerBelow, registerAboveAll
     * and registerBelowAll.
     */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int index = indexOf(other);
        if (index < 0) throw new IllegalArgumentException("No GUI layer " + other);
        layers.add(index + 1, new LayeredDraw.Named(id, layer));
    }

    private int indexOf(ResourceLocation id) {
        for (int index = 0; index < layers.size(); index++) {
            if (layers.get(index).id().equals(id)) return index;
        }
        return -1;
    }
}
