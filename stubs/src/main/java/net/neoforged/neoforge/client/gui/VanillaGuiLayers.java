// Stand-in for NeoForge's VanillaGuiLayers: ids of the vanilla HUD layers (see Minecraft's Gui stand-in).
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation TAB_LIST = ResourceLocation.withDefaultNamespace("tab_list");

    private VanillaGuiLayers() {
    }
}
