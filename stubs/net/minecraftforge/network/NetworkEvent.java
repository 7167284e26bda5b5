// Stand-in for Forge's NetworkEvent: only what this mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
    /** What a packet handler gets: who sent it, which way it went, and the main-thread queue. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The sending player for packets to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the task on the main thread; packets are delivered on it, so the task runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            // Runs at once on the calling thread; Forge queues it on the side's main-thread
            // executor.
            try {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                System.err.println("[network] enqueued work failed: " + e);
                e.printStackTrace();
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }
    }
}
