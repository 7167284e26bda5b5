/*
 * Carries one end game time for the summon gauge, written and read as a single long.
 */
package com.example.epicclassmod.network;

import net.minecraft.network.FriendlyByteBuf;

public record SyncSummonGaugePacket(long endGameTime) {
    public static void encode(SyncSummonGaugePacket p, FriendlyByteBuf buf) {
        buf.writeLong(p.endGameTime);
    }
    public static SyncSummonGaugePacket decode(FriendlyByteBuf buf) {
        return new SyncSummonGaugePacket(buf.readLong());
    }
}
