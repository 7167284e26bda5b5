/*
 * Tells the client about a bind effect: the target entity id, whether it is active, and its
 * radius. The handler forwards these to BindRenderer.update.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.BindRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record BindStatePacket(int targetId, boolean active, float radius) {
    public static void encode(BindStatePacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.targetId());
        buf.writeBoolean(p.active());
        buf.writeFloat(p.radius());
    }

    public static BindStatePacket decode(FriendlyByteBuf buf) {
        return new BindStatePacket(buf.readInt(), buf.readBoolean(), buf.readFloat());
    }

    public static void handle(BindStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        var context = ctx.get();
        // DistExecutor runs the renderer call only on the client dist, so a dedicated server never
        // reaches the client render class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> BindRenderer.update(p.targetId(), p.active(), p.radius())));
        context.setPacketHandled(true);
    }
}
