// Stand-in for Minecraft's InventoryScreen (key.inventory): lists the player's non-empty slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryScreen extends AbstractContainerScreen<Player> {
    public InventoryScreen(Player player) {
        super(player, Component.literal("Inventory"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        for (int slot = 0; slot < menu.getInventory().getContainerSize(); slot++) {
            ItemStack stack = menu.getInventory().getItem(slot);
            // Minecraft places items at the menu's slot positions on a texture; here they fill
            // rows of nine.
            if (!stack.isEmpty()) graphics.renderItem(stack, 8 + (slot % 9) * 18, 24 + (slot / 9) * 18);
        }
    }
}
