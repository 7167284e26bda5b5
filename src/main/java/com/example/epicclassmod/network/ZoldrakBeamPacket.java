/*
 * Sends a beam's origin and end points, thickness, lifetime and ratio from server to client, where
 * ZoldrakRenderer.addBeam receives the whole packet.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.ZoldrakRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: a fired Zoldrak beam from origin to end.
 */
public record ZoldrakBeamPacket(double ox, double oy, double oz, double ex, double ey, double ez, float thickness, int lifeTicks, float ratio) {
    /**
     * Six doubles come first, then the thickness as a float, the lifetime through m_130130_ and
     * the ratio as a float. Decode reads m_130242_ in the lifetime slot and must keep this exact
     * order.
     */
    public static void encode(ZoldrakBeamPacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.ox());
        buf.writeDouble(p.oy());
        buf.writeDouble(p.oz());
        buf.writeDouble(p.ex());
        buf.writeDouble(p.ey());
        buf.writeDouble(p.ez());
        buf.writeFloat(p.thickness());
        buf.m_130130_(p.lifeTicks());
        buf.writeFloat(p.ratio());
    }

    public static ZoldrakBeamPacket decode(FriendlyByteBuf buf) {
        return new ZoldrakBeamPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.m_130242_(), buf.readFloat());
    }

    /**
     * Queued onto the main thread and routed through DistExecutor so the renderer is reached only
     * on the client.
     */
    public static void handle(ZoldrakBeamPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ZoldrakRenderer.addBeam(p)));
        context.setPacketHandled(true);
    }
}
