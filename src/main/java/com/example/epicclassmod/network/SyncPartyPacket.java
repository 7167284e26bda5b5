/*
 * Sends a party name and its members, each with a name, level and class id, and applies them to
 * ClientPartyState on the client. encode and decode are static and symmetric: they handle the
 * party name, then a member count, then three fields per member. handle queues the update onto the
 * main thread and runs it only when the physical side is the client, so the client-state class is
 * touched only there.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientPartyState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncPartyPacket {

    private final String partyName;
    private final List<MemberEntry> members;

    public SyncPartyPacket(String partyName, List<MemberEntry> members) {
        this.partyName = partyName;
        this.members = members;
    }

    /**
     * Immutable per-member record; encode writes name, level and classId in that field order.
     */
    public static class MemberEntry {
        public final String name;
        public final int level;
        public final String classId;

        public MemberEntry(String name, int level, String classId) {
            this.name = name;
            this.level = level;
            this.classId = classId;
        }
    }

    public static void encode(SyncPartyPacket pkt, FriendlyByteBuf buf) {
        // A null party name is sent as an empty string, so the receiver sees "" rather than null.
        // The same holds for classId below, while member names are written as they are.
        buf.m_130070_(pkt.partyName == null ? "" : pkt.partyName);
        buf.m_130130_(pkt.members.size());
        for (MemberEntry e : pkt.members) {
            buf.m_130070_(e.name);
            buf.m_130130_(e.level);
            buf.m_130070_(e.classId == null ? "" : e.classId);
        }
    }

    /**
     * Reads values back in encode's order; a count of zero produces an empty member list.
     */
    public static SyncPartyPacket decode(FriendlyByteBuf buf) {
        String name = buf.m_130277_();
        int n = buf.m_130242_();
        List<MemberEntry> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String mName = buf.m_130277_();
            int mLevel = buf.m_130242_();
            String mClass = buf.m_130277_();
            list.add(new MemberEntry(mName, mLevel, mClass));
        }
        return new SyncPartyPacket(name, list);
    }

    public static void handle(SyncPartyPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Queued so the state change happens on the main thread rather than on the network thread.
        ctx.get().enqueueWork(() -> {
            // 仅在客户端执行
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientPartyState.setParty(pkt.partyName, pkt.members);
            });
        });
        // Marked handled right away, whether or not the queued task has run yet.
        ctx.get().setPacketHandled(true);
    }
}
