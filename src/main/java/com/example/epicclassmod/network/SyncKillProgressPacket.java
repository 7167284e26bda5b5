/*
 * Sends the client's whole view of job quest progress: a map from target id to kill count, and a
 * set of finished talk objective keys. Encode writes the map size, then each key with its count,
 * then the set size and its keys. Decode reads them back in that order into a new HashMap and
 * HashSet. Handle replaces the client state on the main thread, and it does so only on the client.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientJobQuestProgress;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 서버 → 클라 직업 퀘스트 진행도 동기화.
 * KILL 진행도(대상별 누적 킬 수)와 완료된 TALK_NPC 목표 키 집합을 통째로 보낸다.
 *
 * @param counts   대상 id → 누적 킬 수 맵.
 * @param talkDone 완료된 TALK_NPC 목표의 키 집합.
 */
public record SyncKillProgressPacket(Map<String, Integer> counts, Set<String> talkDone) {

    public static void encode(SyncKillProgressPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.counts.size());
        for (Map.Entry<String, Integer> e : pkt.counts.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.m_130130_(e.getValue());
        }
        buf.m_130130_(pkt.talkDone.size());
        // The order in which the set is iterated does not matter, because decode rebuilds an
        // unordered set.
        for (String k : pkt.talkDone) buf.m_130070_(k);
    }

    public static SyncKillProgressPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < n; i++) {
            String k = buf.m_130277_();
            // If the same key appears twice in the stream, put keeps the later count.
            counts.put(k, buf.m_130242_());
        }
        int m = buf.m_130242_();
        Set<String> talk = new HashSet<>();
        for (int i = 0; i < m; i++) talk.add(buf.m_130277_());
        return new SyncKillProgressPacket(counts, talk);
    }

    public static void handle(SyncKillProgressPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientJobQuestProgress.set(pkt.counts(), pkt.talkDone())));
        ctx.setPacketHandled(true);
    }
}
