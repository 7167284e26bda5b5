/*
 * Sends a caster id, a charge ratio and a style number to the client, where they are passed to
 * ZoldrakRenderer.updateCharge. The record is written as an int id, a float ratio and an int
 * style, and decoded in that order.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.ZoldrakRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ZoldrakChargePacket(int casterId, float ratio, int style) {
    /**
     * Callers that omit style get style 0, so every packet still carries three fields on the wire.
     */
    public ZoldrakChargePacket(int casterId, float ratio) {
        this(casterId, ratio, 0);
    }

    public static void encode(ZoldrakChargePacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.casterId());
        buf.writeFloat(p.ratio());
        buf.writeInt(p.style());
    }

    public static ZoldrakChargePacket decode(FriendlyByteBuf buf) {
        return new ZoldrakChargePacket(buf.readInt(), buf.readFloat(), buf.readInt());
    }

    /**
     * The renderer call is queued onto the main thread and runs only on the client dist; the
     * packet is marked handled immediately.
     */
    public static void handle(ZoldrakChargePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ZoldrakRenderer.updateCharge(p.casterId(), p.ratio(), p.style()))
        );
        context.setPacketHandled(true);
    }
}
