// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what this mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server end of one player's connection; vanilla packets it sends are kept for the host. */
public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;  // connection
    public ServerPlayer f_9743_;      // player
    private final List<Packet<?>> sent = new ArrayList<>();

    /** host: made when the player logs in; it becomes the player's f_8906_. */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) { sent.add(packet); } // send

    /** host: the packets sent since the last call. */
    public List<Packet<?>> drainSent() {
        List<Packet<?>> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }
}
