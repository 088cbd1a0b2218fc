// Stand-in for Minecraft's Options: the vanilla key mappings the mod reads and the hideGui switch.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public final class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keyChat = new KeyMapping("key.chat", GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    /**
     * Here attack and use are unbound (-1); vanilla binds them to the left and right mouse
     * buttons.
     */
    public final KeyMapping keyAttack = new KeyMapping("key.attack", -1, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", -1, "key.categories.gameplay");
    public boolean hideGui;
}
