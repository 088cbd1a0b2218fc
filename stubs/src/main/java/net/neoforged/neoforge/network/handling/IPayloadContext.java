// Stand-in for NeoForge's IPayloadContext: the receiving side's player and its work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The sender on the server side, the client's own player on the client side.
    Player player();

    // Runs the task on the receiving side's next tick.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
