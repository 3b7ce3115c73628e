// Stand-in for Forge's net.minecraftforge.fml.network.simple.SimpleChannel (Forge is not served by any registry).
package net.minecraftforge.fml.network.simple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkEvent;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.fml.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Deque<Queued> toServer = new ArrayDeque<>();
    private final Deque<Queued> toClient = new ArrayDeque<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byClass.put(type, message);
        byIndex.put(index, message);
    }

    public int messageCount() {
        return byIndex.size();
    }

    /** Encodes the message for each target player that has a client connected; nothing is handled here. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Only the single local connection receives anything, since no real network exists.
        for (ServerPlayerEntity player : target.players) {
            if (player != null && player == NetworkRegistry.connection) {
                queue(toClient, message, null);
            }
        }
    }

    public <M> void sendToServer(M message) {
        if (NetworkRegistry.connection != null) {
            queue(toServer, message, NetworkRegistry.connection);
        }
    }

    private synchronized <M> void queue(Deque<Queued> queue, M message, ServerPlayerEntity sender) {
        @SuppressWarnings("unchecked")
        Message<M> m = (Message<M>) byClass.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        PacketBuffer buf = new PacketBuffer();
        m.encoder.accept(message, buf);
        // The bytes wait in an in-memory queue instead of leaving as a packet.
        queue.add(new Queued(m.index, buf.toByteArray(), sender));
    }

    /** Decodes and handles what was queued for that side. */
    public void drain(boolean clientSide) {
        List<Queued> batch;
        synchronized (this) {
            Deque<Queued> queue = clientSide ? toClient : toServer;
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        // Handlers run on whichever thread calls drain, at a tick, while Forge calls them on the
        // network thread, so there enqueueWork defers to the game thread.
        for (Queued q : batch) {
            byIndex.get(q.index).handle(new PacketBuffer(q.data), new NetworkEvent.Context(q.sender));
        }
    }

    private static final class Queued {
        final int index;
        final byte[] data;
        final ServerPlayerEntity sender;

        Queued(int index, byte[] data, ServerPlayerEntity sender) {
            this.index = index;
            this.data = data;
            this.sender = sender;
        }
    }

    private static final class Message<M> {
        final int index;
        final BiConsumer<M, PacketBuffer> encoder;
        final Function<PacketBuffer, M> decoder;
        final BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        Message(int index, BiConsumer<M, PacketBuffer> encoder, Function<PacketBuffer, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.index = index;
            this.encoder = encoder;
            this.decoder = decoder;
            this.handler = handler;
        }

        void handle(PacketBuffer buf, NetworkEvent.Context ctx) {
            handler.accept(decoder.apply(buf), () -> ctx);
        }
    }
}
