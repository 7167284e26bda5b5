/*
 * Sends a burst position, a direction and a power value from server to client, where
 * SkywardBoomRenderer receives the packet.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.SkywardBoomRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: the Skyward Leap launch burst, facing the launch direction.
 */
public record SkywardBoomPacket(double x, double y, double z, float dx, float dy, float dz, float power) {
    /**
     * The position goes as doubles, and the direction and power go as floats. Decode reads the
     * same seven values in the same order, so any change must be made in both.
     */
    public static void encode(SkywardBoomPacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.x());
        buf.writeDouble(p.y());
        buf.writeDouble(p.z());
        buf.writeFloat(p.dx());
        buf.writeFloat(p.dy());
        buf.writeFloat(p.dz());
        buf.writeFloat(p.power());
    }

    public static SkywardBoomPacket decode(FriendlyByteBuf buf) {
        return new SkywardBoomPacket(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    /**
     * Queued onto the main thread and run only on the client through DistExecutor.
     */
    public static void handle(SkywardBoomPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SkywardBoomRenderer.add(p)));
        context.setPacketHandled(true);
    }
}
