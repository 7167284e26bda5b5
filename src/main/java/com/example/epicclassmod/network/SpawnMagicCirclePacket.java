/*
 * Carries a circle's position, radius, lifetime and style from server to client, where all six
 * values go to MagicCircleTextureRenderer.addCircle.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.MagicCircleTextureRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: draw a magic circle; a life of 0 removes the circle at that spot.
 */
public record SpawnMagicCirclePacket(double x, double y, double z, float radius, int lifeTicks, int style) {
    /**
     * The five-argument form fills style with 0.
     */
    public SpawnMagicCirclePacket(double x, double y, double z, float radius, int lifeTicks) {
        this(x, y, z, radius, lifeTicks, 0);
    }

    /**
     * Lifetime and style are written with m_130130_, matched by m_130242_ in decode. The order
     * (position, radius, life, style) must match on both sides, or the two int fields trade
     * places.
     */
    public static void encode(SpawnMagicCirclePacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.x());
        buf.writeDouble(p.y());
        buf.writeDouble(p.z());
        buf.writeFloat(p.radius());
        buf.m_130130_(p.lifeTicks());
        buf.m_130130_(p.style());
    }

    public static SpawnMagicCirclePacket decode(FriendlyByteBuf buf) {
        return new SpawnMagicCirclePacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SpawnMagicCirclePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Queued onto the main thread and run only on the client through DistExecutor; the
        // record's own fields are unpacked here.
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MagicCircleTextureRenderer.addCircle(p.x(), p.y(), p.z(), p.radius(), p.lifeTicks(), p.style())));
        context.setPacketHandled(true);
    }
}
