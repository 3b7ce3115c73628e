// Stand-in for Forge's net.minecraftforge.fml.network.PacketDistributor (Forge is not served by any registry).
package net.minecraftforge.fml.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** View distance in chunks. */
    private static final int VIEW_DISTANCE = 10;

    public static final PacketDistributor<ServerPlayerEntity> PLAYER = new PacketDistributor<>(
            player -> Collections.singletonList(player.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(
            none -> ServerLifecycleHooks.getCurrentServer() == null ? Collections.<ServerPlayerEntity>emptyList()
                    : ServerLifecycleHooks.getCurrentServer().func_184103_al().func_181057_v());
    /**
     * Tracking is taken as any player within 10 chunks on both axes, while Forge asks the chunk
     * manager; a player at block x 175 is in chunk 10 and counts for chunk 0.
     */
    public static final PacketDistributor<Chunk> TRACKING_CHUNK = new PacketDistributor<>(chunk -> {
        List<ServerPlayerEntity> players = new ArrayList<>();
        Chunk c = chunk.get();
        for (Object p : c.world.getPlayers()) {
            BlockPos pos = ((ServerPlayerEntity) p).func_233580_cy_();
            if (Math.abs((pos.func_177958_n() >> 4) - c.x) <= VIEW_DISTANCE && Math.abs((pos.func_177952_p() >> 4) - c.z) <= VIEW_DISTANCE) {
                players.add((ServerPlayerEntity) p);
            }
        }
        return players;
    });

    private final Function<Supplier<T>, List<ServerPlayerEntity>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayerEntity>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(targets.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(targets.apply(() -> null));
    }

    public static final class PacketTarget {
        public final List<ServerPlayerEntity> players;

        PacketTarget(List<ServerPlayerEntity> players) {
            this.players = players;
        }
    }
}
