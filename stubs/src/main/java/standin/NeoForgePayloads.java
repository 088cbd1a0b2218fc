// Stand-in host: NeoForge's payload registrations and their delivery over the in-process link.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NeoForgePayloads {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, ServerPlayer server, IPayloadContext context) {
            ResourceLocation id = payload.type().id();
            T decoded = Network.transfer(id, codec, (T) payload, server.registryAccess());
            handler.handle(decoded, context);
        }
    }

    private record Context(Supplier<Player> sender, Function<Runnable, CompletableFuture<Void>> queue) implements IPayloadContext {
        @Override
        public Player player() {
            return sender.get();
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return queue.apply(task);
        }
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();

    private NeoForgePayloads() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient, boolean optional) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type.id(), new Registration<>(codec, handler));
        Network.CHANNELS.add(type.id());
        if (!optional) {
            Network.REQUIRED_CHANNELS.add(type.id());
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = TO_CLIENT.get(id);
        if (registration == null) {
            throw new IllegalStateException("payload " + id + " is not registered to be sent to clients");
        }
        String name = player.getGameProfile().getName();
        if (!player.connection.hasChannel(id)) {
            System.out.println("[net] dropped " + id + " for " + name + ": the client has no such channel");
            return;
        }
        if (player != Network.consolePlayer) {
            // A modded player joined from the console has no client in this process: the bytes still make the trip.
            Network.transfer(id, codecOf(registration), payload, player.registryAccess());
            System.out.println("[net] " + name + " received " + id);
            return;
        }
        Network.clientTrace.accept(id.toString());
        // The client handler runs right here, inside the sender's call, so it sees the payload
        // before sendToPlayer returns. In NeoForge the packet goes out through the connection, and
        // the client handles it later on its own side.
        registration.deliver(payload, player, new Context(() -> Network.clientPlayer.get(), Network::enqueueClient));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = TO_SERVER.get(id);
        if (registration == null) {
            throw new IllegalStateException("payload " + id + " is not registered to be sent to the server");
        }
        ServerPlayer sender = Network.consolePlayer;
        if (sender == null) {
            System.out.println("[net] dropped " + id + ": no connection to a server");
            return;
        }
        // The server handler also runs at once, inside sendToServer, rather than when the server
        // later reads the packet from the connection as it does in the game.
        registration.deliver(payload, sender, new Context(() -> sender, Network::enqueueServer));
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codecOf(Registration<?> registration) {
        return (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec();
    }
}
