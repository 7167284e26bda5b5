/*
 * Transfers a list of typed world positions and replaces the client marker state with them. After
 * a leading count, each marker is written as a type string followed by x, y and z doubles. decode
 * rebuilds fresh MarkerDTO objects in that same order. handle passes the decoded list to
 * ClientMarkerState.set on the main thread.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientMarkerState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPlayerMarkersPacket {

    /**
     * Mutable holder with public fields; decode fills them one by one after default construction.
     */
    public static class MarkerDTO {
        public String type;
        public double x, y, z;
    }

    private final List<MarkerDTO> markers;

    public SyncPlayerMarkersPacket(List<MarkerDTO> markers) {
        this.markers = markers;
    }

    public static void encode(SyncPlayerMarkersPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.markers.size());
        for (MarkerDTO m : pkt.markers) {
            // type is written as is, with no empty-string substitution for null.
            buf.m_130070_(m.type);
            buf.writeDouble(m.x);
            buf.writeDouble(m.y);
            buf.writeDouble(m.z);
        }
    }

    /**
     * A count of zero gives an empty list; each pass of the loop consumes one string and three
     * doubles.
     */
    public static SyncPlayerMarkersPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<MarkerDTO> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            MarkerDTO dto = new MarkerDTO();
            dto.type = buf.m_130277_();
            dto.x = buf.readDouble();
            dto.y = buf.readDouble();
            dto.z = buf.readDouble();
            list.add(dto);
        }
        return new SyncPlayerMarkersPacket(list);
    }

    public static void handle(SyncPlayerMarkersPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientMarkerState.set(pkt.markers));
        ctx.get().setPacketHandled(true);
    }
}
