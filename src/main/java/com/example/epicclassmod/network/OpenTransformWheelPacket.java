/*
 * An empty message from the server that tells the client to open the transform wheel through
 * ClientPacketHandlers.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: open the polymorph transform wheel.
 */
public record OpenTransformWheelPacket() {
    public static void encode(OpenTransformWheelPacket p, FriendlyByteBuf buf) {}

    public static OpenTransformWheelPacket decode(FriendlyByteBuf buf) {
        return new OpenTransformWheelPacket();
    }

    public static void handle(OpenTransformWheelPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor keeps the client-only handler from being called on a dedicated server, and
        // the call is queued onto the main thread before any screen is opened.
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleOpenTransformWheel(p)));
        context.setPacketHandled(true);
    }
}
