/*
 * Sends a beam position, radius and lifetime from server to client, where
 * OrbitalBeamRenderer.addEffect receives them.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.OrbitalBeamRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: start the orbital beam effect at a point.
 */
public record SpawnOrbitalBeamPacket(double x, double y, double z, float radius, int lifeTicks) {
    /**
     * The order is x, y and z as doubles, the radius as a float, then the lifetime through
     * m_130130_. Decode reads them back in the same order, using m_130242_ for the lifetime.
     */
    public static void encode(SpawnOrbitalBeamPacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.x());
        buf.writeDouble(p.y());
        buf.writeDouble(p.z());
        buf.writeFloat(p.radius());
        buf.m_130130_(p.lifeTicks());
    }

    public static SpawnOrbitalBeamPacket decode(FriendlyByteBuf buf) {
        return new SpawnOrbitalBeamPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.m_130242_());
    }

    public static void handle(SpawnOrbitalBeamPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor keeps the renderer call on the client, and the call runs after being queued
        // onto the main thread.
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> OrbitalBeamRenderer.addEffect(p.x(), p.y(), p.z(), p.radius(), p.lifeTicks())));
        context.setPacketHandled(true);
    }
}
