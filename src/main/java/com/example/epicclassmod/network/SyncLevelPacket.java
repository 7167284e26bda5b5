/*
 * Packs a player's level, current XP, XP needed for the next level, unspent points, six stat
 * allocation counts and the last XP gain into one message. The of factories read these values from
 * PlayerLevelData for a server player. Encode and decode move the eleven ints in one fixed order.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerLevelData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SyncLevelPacket {
    public final int level, xp, xpNeeded, statPoints;
    public final int aAtk, aDef, aAS, aMS, aCooldown, aRegen;
    public final int lastGain;

    /**
     * Arguments are positional and shared by decode and of. Swapping two int arguments still
     * compiles but sends the values under the wrong stat.
     */
    public SyncLevelPacket(int level, int xp, int xpNeeded, int statPoints, int aAtk, int aDef, int aAS, int aMS, int aCooldown, int aRegen, int lastGain) {
        this.level = level; this.xp = xp; this.xpNeeded = xpNeeded; this.statPoints = statPoints;
        this.aAtk = aAtk; this.aDef = aDef; this.aAS = aAS; this.aMS = aMS; this.aCooldown = aCooldown; this.aRegen = aRegen;
        this.lastGain = lastGain;
    }

    public static void encode(SyncLevelPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.level); buf.m_130130_(pkt.xp); buf.m_130130_(pkt.xpNeeded); buf.m_130130_(pkt.statPoints);
        buf.m_130130_(pkt.aAtk); buf.m_130130_(pkt.aDef); buf.m_130130_(pkt.aAS); buf.m_130130_(pkt.aMS); buf.m_130130_(pkt.aCooldown); buf.m_130130_(pkt.aRegen);
        buf.m_130130_(pkt.lastGain);
    }

    public static SyncLevelPacket decode(FriendlyByteBuf buf) {
        // The reads follow the write order in encode exactly, so a new field must be inserted at
        // the same position in both methods.
        int level = buf.m_130242_();
        int xp = buf.m_130242_();
        int need = buf.m_130242_();
        int sp = buf.m_130242_();
        int aAtk = buf.m_130242_();
        int aDef = buf.m_130242_();
        int aAS = buf.m_130242_();
        int aMS = buf.m_130242_();
        int aCooldown = buf.m_130242_();
        int aRegen = buf.m_130242_();
        int lastGain = buf.m_130242_();
        return new SyncLevelPacket(level, xp, need, sp, aAtk, aDef, aAS, aMS, aCooldown, aRegen, lastGain);
    }

    public static void handle(SyncLevelPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.setPacketHandled(true);
    }

    /**
     * 마지막 획득 XP는 별도 지정할 수 있도록 오버로드
     */
    public static SyncLevelPacket of(ServerPlayer sp, int lastGain) {
        int level = PlayerLevelData.getLevel(sp);
        int xp    = PlayerLevelData.getXp(sp);
        // XP needed is computed from the level read just above rather than stored, so it always
        // matches the level being sent.
        int need  = PlayerLevelData.xpNeededForNext(level);
        int spPts = PlayerLevelData.getSp(sp);
        int aAtk     = PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.ATK);
        int aDef     = PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.DEF);
        int aAS      = PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.ASPD);
        int aMS      = PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.MSPD);
        int aCooldown = PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.COOLDOWN);
        // The regen allocation comes from its own getter and not from getAlloc with a Stat value.
        int aRegen   = PlayerLevelData.getAllocRegen(sp);
        return new SyncLevelPacket(level, xp, need, spPts, aAtk, aDef, aAS, aMS, aCooldown, aRegen, lastGain);
    }

    /**
     * 마지막 획득 XP 를 0 으로 두고 생성
     */
    public static SyncLevelPacket of(ServerPlayer sp) {
        // This is a shorthand for a sync with no recent gain, so lastGain is sent as 0.
        return of(sp, 0);
    }
}
