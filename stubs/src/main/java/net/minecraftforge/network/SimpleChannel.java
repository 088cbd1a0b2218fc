// Stand-in for Forge's SimpleChannel: messages with an id, a direction, an encoder, a decoder and a consumer. Each send
// writes the id and the message into fresh bytes; the receiving end reads the id, decodes and runs the consumer.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

import standin.Network;

/**
 * Unlike Forge's SimpleChannel, which writes packets to a network connection, this stub hands the
 * encoded bytes straight to the decoder and consumer in this same process, during the send call.
 */
public final class SimpleChannel extends Channel {
    private record Message<M>(Class<M> type, int id, NetworkDirection direction, BiConsumer<M, RegistryFriendlyByteBuf> encoder,
                              Function<RegistryFriendlyByteBuf, M> decoder, BiConsumer<M, CustomPayloadEvent.Context> consumer) {
    }

    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    SimpleChannel(ResourceLocation name, VersionTest serverAccepted) {
        super(name);
        Network.CHANNELS.add(name);
        // A channel the server refuses to miss on a client makes that client unable to join.
        if (!serverAccepted.accepts(VersionTest.Status.VANILLA, -1) || !serverAccepted.accepts(VersionTest.Status.MISSING, -1)) {
            Network.REQUIRED_CHANNELS.add(name);
        }
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    public void send(Object message, PacketDistributor.PacketTarget target) {
        Message<?> registration = byType.get(message.getClass());
        if (registration == null || registration.direction() != target.direction()) {
            throw new IllegalStateException(message.getClass().getName() + " is not registered on " + name + " for " + target.direction());
        }
        String label = name + "/" + message.getClass().getSimpleName();
        if (target.direction() == NetworkDirection.PLAY_TO_SERVER) {
            ServerPlayer sender = Network.consolePlayer;
            if (sender == null) {
                System.out.println("[net] dropped " + label + ": no connection to a server");
                return;
            }
            receive(write(registration, message, sender), new CustomPayloadEvent.Context(sender, Network::enqueueServer), label);
            return;
        }
        ServerPlayer player = target.player();
        String playerName = player.getGameProfile().getName();
        if (!isRemotePresent(player.connection.getConnection())) {
            System.out.println("[net] dropped " + label + " for " + playerName + ": the client has no such channel");
            return;
        }
        RegistryFriendlyByteBuf bytes = write(registration, message, player);
        // Players other than the console player get no consumer call at all: their bytes are only
        // decoded, so message handlers never run for them.
        if (player != Network.consolePlayer) {
            // A modded player joined from the console has no client in this process: the bytes still make the trip.
            read(bytes, label);
            System.out.println("[net] " + playerName + " received " + label);
            return;
        }
        Network.clientTrace.accept(label);
        receive(bytes, new CustomPayloadEvent.Context(null, Network::enqueueClient), label);
    }

    @SuppressWarnings("unchecked")
    private static <M> RegistryFriendlyByteBuf write(Message<M> registration, Object message, ServerPlayer player) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        buffer.writeVarInt(registration.id());
        registration.encoder().accept((M) message, buffer);
        return buffer;
    }

    private void receive(RegistryFriendlyByteBuf buffer, CustomPayloadEvent.Context context, String label) {
        deliver(buffer, context, label);
        if (!context.getPacketHandled()) {
            System.out.println("[net] " + label + " was not handled");
        }
    }

    private <M> void deliver(RegistryFriendlyByteBuf buffer, CustomPayloadEvent.Context context, String label) {
        @SuppressWarnings("unchecked")
        Message<M> registration = (Message<M>) byId.get(buffer.readVarInt());
        registration.consumer().accept(decode(registration, buffer, label), context);
    }

    private void read(RegistryFriendlyByteBuf buffer, String label) {
        decode(byId.get(buffer.readVarInt()), buffer, label);
    }

    private static <M> M decode(Message<M> registration, RegistryFriendlyByteBuf buffer, String label) {
        M message = registration.decoder().apply(buffer);
        if (buffer.readableBytes() > 0) {
            System.out.println("[net] " + label + ": " + buffer.readableBytes() + " bytes left unread after decoding");
        }
        return message;
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, RegistryFriendlyByteBuf> encoder;
        private Function<RegistryFriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, RegistryFriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<RegistryFriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        // The consumer runs on the receiving side's main thread (its next tick); the packet counts as handled at once.
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> handler) {
            this.consumer = (message, context) -> {
                context.enqueueWork(() -> handler.accept(message, context));
                context.setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (byId.containsKey(id)) {
                throw new IllegalStateException("message id " + id + " is already used on " + name);
            }
            Message<M> message = new Message<>(type, id, direction, encoder, decoder, consumer);
            byType.put(type, message);
            byId.put(id, message);
        }
    }
}
