/*
 * Sends the full set of accepted quest keys to the client. The client replaces its quest state
 * with the set and then updates the class book's quest page.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClassBookQuestsPage;
import com.example.epicclassmod.client.ClientQuestState;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record SyncAcceptedQuestsPacket(Set<String> keys) {

    public static void encode(SyncAcceptedQuestsPacket pkt, FriendlyByteBuf buf) {
        // A count comes before the keys so decode knows how many strings to read; an empty set is
        // sent as just a zero count.
        buf.m_130130_(pkt.keys.size());
        for (String k : pkt.keys) buf.m_130070_(k);
    }

    public static SyncAcceptedQuestsPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Keys are collected into a HashSet, so duplicates collapse and the sent order is not
        // kept.
        Set<String> s = new HashSet<>();
        for (int i = 0; i < n; i++) s.add(buf.m_130277_());
        return new SyncAcceptedQuestsPacket(s);
    }

    public static void handle(SyncAcceptedQuestsPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            // クライアント状態を更新
            ClientQuestState.setAcceptedKeys(pkt.keys);
            // Any failure from the page update is swallowed, so ClientQuestState keeps the new
            // keys even if the page cannot take them.
            try {
                ClassBookQuestsPage.clientSetAccepted(pkt.keys);
            } catch (Throwable ignored) {}
        });
        ctx.setPacketHandled(true);
    }
}
