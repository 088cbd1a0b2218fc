// Stand-in for Minecraft's ServerPlayer: connection, language, permission level; chat, effects and inventory changes are printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    /**
     * Language and permission level are plain fields set through their setters; in the game the
     * language comes from the client's information and the permission level from the server's
     * operator list.
     */
    private String language = "en_us";
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    private String name() {
        return getGameProfile().getName();
    }

    @Override
    public void sendSystemMessage(Component message) {
        StringBuilder line = new StringBuilder("[chat " + name() + "] " + message.getString());
        appendClicks(message, line);
        System.out.println(line);
    }

    // Clickable parts are shown after the text, e.g. {click: /calnolio reroll}.
    private static void appendClicks(Component component, StringBuilder line) {
        ClickEvent click = component.getStyle().getClickEvent();
        if (click != null) {
            line.append(" {click: ").append(click.getValue()).append('}');
        }
        component.getSiblings().forEach(sibling -> appendClicks(sibling, line));
    }

    @Override
    protected void onEffectAdded(MobEffectInstance effect) {
        System.out.println("[effect " + name() + "] " + effect);
    }

    @Override
    protected void onInventoryChanged(Item item, int delta) {
        System.out.println("[inv " + name() + "] " + (delta > 0 ? "+" : "") + delta + " " + BuiltInRegistries.ITEM.getKey(item));
    }
}
