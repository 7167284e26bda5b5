/*
 * Server-to-client reply carrying a tracked target: its id, dimension, coordinates, whether
 * tracking is on, and whether the Y value is trusted. TrackStructurePacket builds it, and
 * ClientStructureTracker.apply consumes it on the main thread. By that sender's convention,
 * enabled=false with an empty id clears tracking. A reply with enabled=true at 0,0,0 means the
 * target was requested but not located.
 */
package com.example.epicclassmod.network.tracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncTrackedStructurePosPacket {
    public final String structureId;
    public final String dimension;
    public final int x, y, z;
    public final boolean enabled;
    public final boolean yKnown;

    /**
     * The six-argument form leaves yKnown false, marking Y as only the raw position's height.
     */
    public SyncTrackedStructurePosPacket(String id, String dim, int x, int y, int z, boolean enabled) {
        this(id, dim, x, y, z, enabled, false);
    }

    public SyncTrackedStructurePosPacket(String id, String dim, int x, int y, int z, boolean enabled, boolean yKnown) {
        // Null id or dimension is replaced with an empty string so encode never has to handle
        // null.
        this.structureId = id == null ? "" : id;
        this.dimension = dim == null ? "" : dim;
        this.x = x;
        this.y = y;
        this.z = z;
        this.enabled = enabled;
        this.yKnown = yKnown;
    }

    /**
     * Decoding constructor; it must read the fields in exactly the order encode writes them.
     */
    public SyncTrackedStructurePosPacket(FriendlyByteBuf buf) {
        this.structureId = buf.m_130277_();
        this.dimension = buf.m_130277_();
        this.x = buf.readInt();
        this.y = buf.readInt();
        this.z = buf.readInt();
        this.enabled = buf.readBoolean();
        this.yKnown = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(structureId);
        buf.m_130070_(dimension);
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
        buf.writeBoolean(enabled);
        buf.writeBoolean(yKnown);
    }

    public static void handle(SyncTrackedStructurePosPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> com.example.epicclassmod.client.ClientStructureTracker.apply(pkt));
        ctx.setPacketHandled(true);
    }
}
