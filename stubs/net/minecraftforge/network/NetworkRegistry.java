// Stand-in for Forge's NetworkRegistry: only what this mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    // host: each tick, hands every queued client-to-server packet to its handler, sent by `sender`.
    public static int deliverToServer(ServerPlayer sender) {
        int n = 0;
        for (SimpleChannel c : List.copyOf(CHANNELS)) n += c.deliverToServer(sender);
        return n;
    }

    // host: each tick, hands every queued server-to-client packet for `clientPlayer` (the one
    // player with a client) to its client handler; packets for other players are dropped.
    public static int deliverToClient(ServerPlayer clientPlayer) {
        int n = 0;
        for (SimpleChannel c : List.copyOf(CHANNELS)) n += c.deliverToClient(clientPlayer);
        n += NetworkHooks.deliverToClient(clientPlayer);
        return n;
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;

        private ChannelBuilder(ResourceLocation name) { this.name = name; }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { this.version = version; return this; }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) { this.clientAccepted = accepted; return this; }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) { this.serverAccepted = accepted; return this; }

        /** Both sides run this same build, so each must accept its own protocol version. */
        public SimpleChannel simpleChannel() {
            String v = version.get();
            // Checked once, against its own version, when built; Forge checks the remote side's
            // version when it connects.
            if (!clientAccepted.test(v) || !serverAccepted.test(v))
                throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + v);
            SimpleChannel channel = new SimpleChannel(name);
            synchronized (CHANNELS) {
                for (SimpleChannel c : CHANNELS)
                    if (c.getName().equals(name)) throw new IllegalStateException("Duplicate channel " + name);
                CHANNELS.add(channel);
            }
            return channel;
        }
    }
}
