// Stand-in host: the loader-neutral part of the in-process link (channels, work queues, byte round trips, the client hooks).
package standin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Network {
    // Every channel the mod registered; a modded connection has them all, a vanilla one none.
    public static final Set<ResourceLocation> CHANNELS = new LinkedHashSet<>();
    // Channels a client must have to join (non-optional registrations).
    public static final Set<ResourceLocation> REQUIRED_CHANNELS = new LinkedHashSet<>();

    // The server player whose client runs in this process (the console player "Dev").
    public static ServerPlayer consolePlayer;
    // Client hook: the client's own player, given to client-side handlers as the context player.
    public static Supplier<Player> clientPlayer = () -> null;
    // Client hook: told of each message reaching the console player's client, before its handler runs.
    public static Consumer<String> clientTrace = id -> System.out.println("[client] received " + id);

    private static final Deque<Runnable> SERVER_WORK = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENT_WORK = new ArrayDeque<>();

    private Network() {
    }

    public static CompletableFuture<Void> enqueueServer(Runnable task) {
        return enqueue(SERVER_WORK, task);
    }

    public static CompletableFuture<Void> enqueueClient(Runnable task) {
        return enqueue(CLIENT_WORK, task);
    }

    private static CompletableFuture<Void> enqueue(Deque<Runnable> queue, Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queue.add(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException e) {
                done.completeExceptionally(e);
                throw e;
            }
        });
        return done;
    }

    // Runs the work queued before this call; work queued meanwhile waits for the next tick.
    public static void runServerWork() {
        run(SERVER_WORK);
    }

    public static void runClientWork() {
        run(CLIENT_WORK);
    }

    private static void run(Deque<Runnable> queue) {
        for (int count = queue.size(); count > 0; count--) {
            try {
                queue.poll().run();
            } catch (RuntimeException e) {
                // As on a real game thread, a failing task is reported and the tick goes on.
                System.out.println("[error] queued work failed: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    // Encodes the value into fresh bytes and decodes it back, as the two ends of a real connection would.
    public static <T> T transfer(ResourceLocation id, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value, RegistryAccess registries) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        codec.encode(buffer, value);
        T decoded = codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            System.out.println("[net] " + id + ": " + buffer.readableBytes() + " bytes left unread after decoding");
        }
        return decoded;
    }
}
