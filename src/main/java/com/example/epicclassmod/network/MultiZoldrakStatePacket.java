/*
 * Tells clients to switch the multi-zoldrak effect on or off for a caster entity. encode writes
 * the caster id as a four-byte int and then the flag, and decode reads them in the same order.
 * handle forwards both to MultiZoldrakRenderer on the main thread, only on the client dist.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.MultiZoldrakRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → clients : multi-zoldrak activation / deactivation.
 */
public record MultiZoldrakStatePacket(
        int     casterId,
        boolean active
) {
    public static void encode(MultiZoldrakStatePacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.casterId());
        buf.writeBoolean(p.active());
    }

    public static MultiZoldrakStatePacket decode(FriendlyByteBuf buf) {
        return new MultiZoldrakStatePacket(
                buf.readInt(),
                buf.readBoolean()
        );
    }

    public static void handle(MultiZoldrakStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs only on the client, after the network thread has handed off.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MultiZoldrakRenderer.update(p.casterId(), p.active())
        ));
        context.setPacketHandled(true);
    }
}
