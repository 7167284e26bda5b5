package com.example.epicclassmod.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * 총포 쿨다운 동기화 패킷.
 * 종류(kind), 쿨다운 종료 게임 시각, 전체 쿨다운 틱 수를 담는다.
 */
public record SyncGunCooldownPacket(int kind, long endGameTime, int totalTicks) {
    /**
     * Fields are written in the same order decode reads them: kind, end time, total ticks;
     * reordering one side alone misreads every field after it.
     */
    public static void encode(SyncGunCooldownPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.kind);
        buf.writeLong(p.endGameTime);
        buf.m_130130_(p.totalTicks);
    }
    public static SyncGunCooldownPacket decode(FriendlyByteBuf buf) {
        return new SyncGunCooldownPacket(buf.m_130242_(), buf.readLong(), buf.m_130242_());
    }
}
