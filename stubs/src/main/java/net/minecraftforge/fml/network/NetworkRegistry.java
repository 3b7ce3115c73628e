// Stand-in for Forge's net.minecraftforge.fml.network.NetworkRegistry (Forge is not served by any registry).
package net.minecraftforge.fml.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();
    private static final Deque<Runnable> CLIENT_TASKS = new ArrayDeque<>();
    /** The server-side player of the one client connected to this host's server, or null. */
    public static volatile ServerPlayerEntity connection;

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.add(channel);
        return channel;
    }

    /** Queues work for the client, carried out when the client next drains its queue. */
    public static synchronized void toClient(Runnable task) {
        CLIENT_TASKS.add(task);
    }

    /** At the start of each of its ticks a side handles what was queued for it. */
    public static void drain(boolean clientSide) {
        if (clientSide) {
            List<Runnable> tasks;
            synchronized (NetworkRegistry.class) {
                tasks = new ArrayList<>(CLIENT_TASKS);
                CLIENT_TASKS.clear();
            }
            tasks.forEach(Runnable::run);
        }
        for (SimpleChannel channel : CHANNELS) {
            channel.drain(clientSide);
        }
    }
}
