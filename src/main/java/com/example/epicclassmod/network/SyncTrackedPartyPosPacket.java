/*
 * Carries a name, a dimension id and a position from server to client. It has no handle method of
 * its own and exposes its values as public final fields.
 */
package com.example.epicclassmod.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client: where the tracked party member is. The handler registered in ModNetwork reads
 * the public fields.
 */
public class SyncTrackedPartyPosPacket {
    public final String name;
    public final ResourceLocation dimension;
    public final double x;
    public final double y;
    public final double z;

    public SyncTrackedPartyPosPacket(String name, ResourceLocation dimension, double x, double y, double z) {
        this.name = name;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The name and dimension are written with m_130070_ and m_130085_ and read with m_130277_ and
     * m_130281_, before the three doubles. Decode must keep this order.
     */
    public static void encode(SyncTrackedPartyPosPacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.name);
        buf.m_130085_(p.dimension);
        buf.writeDouble(p.x);
        buf.writeDouble(p.y);
        buf.writeDouble(p.z);
    }

    public static SyncTrackedPartyPosPacket decode(FriendlyByteBuf buf) {
        return new SyncTrackedPartyPosPacket(buf.m_130277_(), buf.m_130281_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }
}
