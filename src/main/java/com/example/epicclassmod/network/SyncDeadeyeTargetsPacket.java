/*
 * Syncs the deadeye target list to the client: an active flag plus parallel arrays of entity ids
 * and one-byte gauge values. The client handler passes all three to ClientDeadeyeState.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientDeadeyeState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncDeadeyeTargetsPacket {
    public final boolean active;
    public final int[] ids;
    /**
     * gauges[i] belongs to ids[i]. Encode indexes gauges by ids' positions, so gauges must be at
     * least as long as ids.
     */
    public final byte[] gauges;

    public SyncDeadeyeTargetsPacket(boolean active, int[] ids, byte[] gauges) {
        this.active = active; this.ids = ids; this.gauges = gauges;
    }

    public static void encode(SyncDeadeyeTargetsPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.active);
        // Only the id count is written; each id is followed directly by its gauge byte.
        buf.m_130130_(p.ids.length);
        for (int i=0;i<p.ids.length;i++){
            buf.m_130130_(p.ids[i]);
            buf.writeByte(p.gauges[i]);
        }
    }

    public static SyncDeadeyeTargetsPacket decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        int n = buf.m_130242_();
        // Both arrays are sized from the one received count, so decoded arrays always have equal
        // length.
        int[] ids = new int[n];
        byte[] g = new byte[n];
        for (int i=0;i<n;i++){
            ids[i] = buf.m_130242_();
            g[i] = buf.readByte();
        }
        return new SyncDeadeyeTargetsPacket(active, ids, g);
    }

    public static void handle(SyncDeadeyeTargetsPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> ClientDeadeyeState.set(pkt.active, pkt.ids, pkt.gauges)
                )
        );
        c.setPacketHandled(true);
    }
}
