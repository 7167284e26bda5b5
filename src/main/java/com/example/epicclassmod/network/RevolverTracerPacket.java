/*
 * Sends a shooter entity id, a hand flag and two world points from server to client, where
 * RevolverTracerRenderer receives the whole packet.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.RevolverTracerRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: a revolver shot's tracer from the muzzle to the hit point.
 */
public record RevolverTracerPacket(int shooter, boolean leftHand, double ox, double oy, double oz, double ex, double ey, double ez) {
    /**
     * The id is written with m_130130_ and read back with m_130242_. The other fields follow in a
     * fixed order that decode must mirror exactly, or every later field shifts.
     */
    public static void encode(RevolverTracerPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.shooter());
        buf.writeBoolean(p.leftHand());
        buf.writeDouble(p.ox());
        buf.writeDouble(p.oy());
        buf.writeDouble(p.oz());
        buf.writeDouble(p.ex());
        buf.writeDouble(p.ey());
        buf.writeDouble(p.ez());
    }

    public static RevolverTracerPacket decode(FriendlyByteBuf buf) {
        return new RevolverTracerPacket(buf.m_130242_(), buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * The renderer call is queued onto the main thread and wrapped in DistExecutor so it runs only
     * on the client.
     */
    public static void handle(RevolverTracerPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RevolverTracerRenderer.add(p)));
        context.setPacketHandled(true);
    }
}
