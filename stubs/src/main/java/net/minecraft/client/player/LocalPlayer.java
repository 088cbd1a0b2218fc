// Stand-in for Minecraft's LocalPlayer: the client's player; sounds are printed, the inventory is the linked server player's.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Player linked;

    /** linked is the server's copy of this player in the in-process game; the client shows its inventory. */
    public LocalPlayer(Player linked, GameProfile profile, ClientPacketListener connection) {
        super(linked.level(), profile);
        this.linked = linked;
        this.connection = connection;
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Only printed here; Minecraft plays the sound at the player.
        System.out.printf("[sound] %s volume %.2f pitch %.2f%n", sound, volume, pitch);
    }

    @Override
    public Inventory getInventory() {
        return linked.getInventory();
    }
}
