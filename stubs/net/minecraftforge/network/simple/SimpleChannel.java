// Stand-in for Forge's SimpleChannel: only what this mod calls.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A channel with one codec per registered message class. Every send encodes the message (a one
 * byte discriminator, then the encoder's bytes) and queues it; the host delivers the queues,
 * decoding each packet and running its handler on the receiving side.
 */
public class SimpleChannel {
    private record MessageCodec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                   Function<FriendlyByteBuf, M> decoder,
                                   BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private record Outgoing(ServerPlayer target, ByteBuf data) {}

    private final ResourceLocation name;
    private final Map<Class<?>, MessageCodec<?>> byClass = new HashMap<>();
    private final Map<Integer, MessageCodec<?>> byIndex = new HashMap<>();
    private final Deque<ByteBuf> toServer = new ArrayDeque<>();
    private final Deque<Outgoing> toClient = new ArrayDeque<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Discriminator out of range: " + index);
        if (byIndex.containsKey(index)) throw new IllegalStateException("Duplicate discriminator " + index + " on " + name);
        if (byClass.containsKey(messageType)) throw new IllegalStateException("Message " + messageType.getName() + " registered twice on " + name);
        MessageCodec<MSG> codec = new MessageCodec<>(index, messageType, encoder, decoder, messageConsumer);
        byClass.put(messageType, codec);
        byIndex.put(index, codec);
    }

    @SuppressWarnings("unchecked")
    private <MSG> ByteBuf encode(MSG message) {
        MessageCodec<MSG> codec = (MessageCodec<MSG>) byClass.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " (not registered on " + name + ")");
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(codec.index());
        codec.encoder().accept(message, new FriendlyByteBuf(raw));
        return raw;
    }

    /** Client to server. */
    public <MSG> void sendToServer(MSG message) {
        ByteBuf data = encode(message);
        synchronized (this) { toServer.add(data); }
    }

    /** Server to the players of the target. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ByteBuf data = encode(message);
        List<ServerPlayer> players = target.players();
        synchronized (this) {
            for (ServerPlayer p : players) toClient.add(new Outgoing(p, data.copy()));
        }
    }

    /** Server to the player behind a connection. */
    public <MSG> void sendTo(MSG message, Connection manager, NetworkDirection direction) {
        if (direction == NetworkDirection.PLAY_TO_SERVER) { sendToServer(message); return; }
        ByteBuf data = encode(message);
        ServerPlayer target = null;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer p : server.m_6846_().m_11314_())
                if (p.f_8906_ != null && p.f_8906_.f_9742_ == manager) target = p;
        }
        // A connection with no matching player drops the message here; Forge sends on the given
        // connection itself.
        if (target == null) return; // no player behind that connection
        synchronized (this) { toClient.add(new Outgoing(target, data)); }
    }

    // host: through NetworkRegistry.deliverToServer.
    public int deliverToServer(ServerPlayer sender) {
        List<ByteBuf> batch;
        synchronized (this) { batch = new ArrayList<>(toServer); toServer.clear(); }
        for (ByteBuf data : batch) handle(data, NetworkDirection.PLAY_TO_SERVER, sender);
        return batch.size();
    }

    // host: through NetworkRegistry.deliverToClient.
    public int deliverToClient(ServerPlayer clientPlayer) {
        List<Outgoing> batch;
        synchronized (this) { batch = new ArrayList<>(toClient); toClient.clear(); }
        int n = 0;
        for (Outgoing o : batch) {
            // Only the one client player receives packets here and any other target's packet is
            // dropped, whereas Forge writes to each target player's connection.
            if (o.target() != clientPlayer) continue; // that player has no client here
            handle(o.data(), NetworkDirection.PLAY_TO_CLIENT, null);
            n++;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void handle(ByteBuf data, NetworkDirection direction, ServerPlayer sender) {
        int index = data.readUnsignedByte();
        MessageCodec<MSG> codec = (MessageCodec<MSG>) byIndex.get(index);
        if (codec == null) throw new IllegalStateException("Unknown discriminator " + index + " on " + name);
        MSG msg = codec.decoder().apply(new FriendlyByteBuf(data));
        if (data.isReadable())
            System.err.println("[network] " + codec.type().getSimpleName() + " left " + data.readableBytes() + " unread bytes");
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the thread delivering the queue, whereas Forge calls it on
        // the network thread.
        codec.handler().accept(msg, () -> ctx);
    }
}
