/*
 * Delivers the keys of quests already completed and feeds them both to the client quest state and
 * to the class book quests page. The keys travel as a count followed by one string each.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClassBookQuestsPage;
import com.example.epicclassmod.client.ClientQuestState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server -> Client : 이미 완료한 퀘스트 키 목록 */
public class SyncQuestDonePacket {
    public final List<String> doneKeys;

    public SyncQuestDonePacket(List<String> doneKeys) { this.doneKeys = doneKeys; }

    public static void encode(SyncQuestDonePacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.doneKeys.size());
        for (String k : pkt.doneKeys) buf.m_130070_(k);
    }

    /**
     * Rebuilds the keys in the order they were sent; a zero count yields an empty list.
     */
    public static SyncQuestDonePacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<String> keys = new ArrayList<>(n);
        for (int i = 0; i < n; i++) keys.add(buf.m_130277_());
        return new SyncQuestDonePacket(keys);
    }

    public static void handle(SyncQuestDonePacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            // Copying into a HashSet drops duplicate keys. The same set instance then goes to both
            // receivers, so they share it.
            HashSet<String> set = new HashSet<>(pkt.doneKeys);
            ClientQuestState.setCompletedMainSet(set);
            ClassBookQuestsPage.clientSetCompleted(set);
        });
        ctx.setPacketHandled(true);
    }
}
