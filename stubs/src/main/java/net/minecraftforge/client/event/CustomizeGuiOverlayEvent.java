// Stand-in for Forge's CustomizeGuiOverlayEvent: only the chat-overlay hook of the HUD.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;

public abstract class CustomizeGuiOverlayEvent {
    private final GuiGraphics guiGraphics;

    protected CustomizeGuiOverlayEvent(GuiGraphics guiGraphics) {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    /**
     * Unlike Forge's Chat event, there is no chat position to read or move.
     */
    public static class Chat extends CustomizeGuiOverlayEvent {
        public Chat(GuiGraphics guiGraphics) {
            super(guiGraphics);
        }
    }
}
