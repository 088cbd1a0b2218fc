// Stand-in for Forge's CustomPayloadEvent: only its Context, given to message consumers.
package net.minecraftforge.event.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    public static final class Context {
        private final ServerPlayer sender;
        private final Function<Runnable, CompletableFuture<Void>> queue;
        private boolean handled;

        // sender: the player who sent it to the server, null on the client; queue: the receiving side's work queue.
        public Context(ServerPlayer sender, Function<Runnable, CompletableFuture<Void>> queue) {
            this.sender = sender;
            this.queue = queue;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        // Runs the task on the receiving side's next tick.
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return queue.apply(task);
        }

        public void setPacketHandled(boolean handled) {
            this.handled = handled;
        }

        public boolean getPacketHandled() {
            return handled;
        }
    }
}
