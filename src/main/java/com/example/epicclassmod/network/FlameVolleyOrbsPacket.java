/*
 * Tells clients how many flame volley orbs remain on an entity and which variant to show. The
 * handler forwards these to FlameVolleyOrbRenderer.setOrbs, and DistExecutor keeps that render
 * call on the client dist only.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.FlameVolleyOrbRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FlameVolleyOrbsPacket(int entityId, int remaining, int variant) {
    public static void encode(FlameVolleyOrbsPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId());
        buffer.m_130130_(packet.remaining());
        // Variant uses writeInt while the other two fields use m_130130_. Decode reads them in the
        // same order with the matching calls, so a change on one side needs the same change on the
        // other.
        buffer.writeInt(packet.variant());
    }

    public static FlameVolleyOrbsPacket decode(FriendlyByteBuf buffer) {
        return new FlameVolleyOrbsPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.readInt());
    }

    public static void handle(FlameVolleyOrbsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> FlameVolleyOrbRenderer.setOrbs(packet.entityId(), packet.remaining(), packet.variant())));
        context.setPacketHandled(true);
    }
}
