/*
 * Record carrying the berserk gauge's end game time and total tick count. Only encode and decode
 * are defined here, and they handle the two fields in the same order.
 */
package com.example.epicclassmod.network;

import net.minecraft.network.FriendlyByteBuf;

public record SyncBerserkGaugePacket(long endGameTime, int totalTicks) {
    public static void encode(SyncBerserkGaugePacket p, FriendlyByteBuf buf) {
        buf.writeLong(p.endGameTime);
        buf.m_130130_(p.totalTicks);
    }
    public static SyncBerserkGaugePacket decode(FriendlyByteBuf buf) {
        return new SyncBerserkGaugePacket(buf.readLong(), buf.m_130242_());
    }
}
