// Stand-in for Forge's net.minecraftforge.fml.network.NetworkEvent (Forge is not served by any registry).
package net.minecraftforge.fml.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final ServerPlayerEntity sender;
        private boolean packetHandled;

        public Context(ServerPlayerEntity sender) {
            this.sender = sender;
        }

        /** The sending player on the server; null on the client. */
        public ServerPlayerEntity getSender() {
            return sender;
        }

        /** Handlers run on the receiving side's game thread already, so the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
