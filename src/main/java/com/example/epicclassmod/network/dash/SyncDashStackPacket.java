/*
 * Carries a class type, a current stack count and a maximum from server to client, where they are
 * handed to ClientPacketHandlers.handleSyncDashStack. GunslingerPassives sends it with ARCHER to
 * show the Deadeye gauge, and sends a stack of -1 with a max of 0 to switch that display off. The
 * encode and decode steps must read fields in the same order they write them: class, stack, max.
 */
package com.example.epicclassmod.network.dash;

import com.example.epicclassmod.client.ClientPacketHandlers;
import com.example.epicclassmod.data.PlayerClassData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class SyncDashStackPacket {
    private final PlayerClassData.ClassType cls;
    private final int stack;
    private final int max;

    /**
     * Two-argument form for senders with no maximum to report; the max goes out as 0.
     */
    public SyncDashStackPacket(PlayerClassData.ClassType cls, int stack) {
        this(cls, stack, 0);
    }

    public SyncDashStackPacket(PlayerClassData.ClassType cls, int stack, int max) {
        this.cls = cls;
        this.stack = stack;
        this.max = max;
    }

    public static void encode(SyncDashStackPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.cls);
        buf.m_130130_(msg.stack);
        buf.m_130130_(msg.max);
    }

    public static SyncDashStackPacket decode(FriendlyByteBuf buf) {
        PlayerClassData.ClassType cls = buf.m_130066_(PlayerClassData.ClassType.class);
        int stack = buf.m_130242_();
        int max = buf.m_130242_();
        return new SyncDashStackPacket(cls, stack, max);
    }

    public static void handle(SyncDashStackPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The handler runs on the main thread through enqueueWork. DistExecutor runs the client
        // handler only on the client side, so a dedicated server never loads ClientPacketHandlers.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleSyncDashStack(pkt.cls, pkt.stack, pkt.max)
        ));
        // Marked handled at once, without waiting for the queued work to run.
        ctx.setPacketHandled(true);
    }
}
