/*
 * Sends one entity id from server to client, where the handler stores it as the current headshot
 * target. Encode and decode use a single paired call, so the one field round-trips unchanged.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientHeadshotTarget;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 서버 → 클라 헤드샷 조준 대상 엔티티 id 동기화.
 */
public class SyncHeadshotTargetPacket {
    public final int entityId;

    public SyncHeadshotTargetPacket(int entityId) { this.entityId = entityId; }

    public static void encode(SyncHeadshotTargetPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
    }
    public static SyncHeadshotTargetPacket decode(FriendlyByteBuf buf) {
        return new SyncHeadshotTargetPacket(buf.m_130242_());
    }
    public static void handle(SyncHeadshotTargetPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The update is queued onto the main thread and wrapped in a client-only runner, so a
        // dedicated server never reaches the client-side holder.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHeadshotTarget.set(pkt.entityId)));
        c.setPacketHandled(true);
    }
}
