/*
 * Drives a debug preview of party state on the client, with no real party behind it. encode writes
 * the two names, a member count, the members, the invite flag and two invite strings, and decode
 * rebuilds them in that order. handle picks one of three outcomes on ClientPartyState: show a
 * pending invite over an empty party, clear the preview, or apply the party and drop any invite.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientPartyState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class MockPartyPacket {
    public final String partyName;
    public final String leaderName;
    public final List<String> members;
    public final boolean pendingInvite;
    public final String pendingFrom;
    public final String pendingParty;

    public MockPartyPacket(String partyName, String leaderName, List<String> members,
                           boolean pendingInvite, String pendingFrom, String pendingParty) {
        this.partyName = partyName;
        this.leaderName = leaderName;
        // Copying into a new ArrayList keeps later changes to the caller's list out of the packet.
        this.members = new ArrayList<>(members);
        this.pendingInvite = pendingInvite;
        this.pendingFrom = pendingFrom;
        this.pendingParty = pendingParty;
    }

    public static void encode(MockPartyPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.partyName);
        buf.m_130070_(msg.leaderName);
        buf.m_130130_(msg.members.size());
        for (String m : msg.members) buf.m_130070_(m);
        buf.writeBoolean(msg.pendingInvite);
        // The two invite fields use a different write helper from the plain strings above; decode
        // reads them with its matching reader, and the pairs must stay in step.
        buf.m_236821_(msg.pendingFrom, (b, s) -> b.m_130070_(s));
        buf.m_236821_(msg.pendingParty, (b, s) -> b.m_130070_(s));
    }

    public static MockPartyPacket decode(FriendlyByteBuf buf) {
        String pn = buf.m_130277_();
        String ln = buf.m_130277_();
        int n = buf.m_130242_();
        // Math.max guards the constructor against a negative count. For n = -1 the capacity is 0
        // and the loop adds nothing.
        List<String> ms = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) ms.add(buf.m_130277_());
        boolean pi = buf.readBoolean();
        String pf = buf.m_236868_(FriendlyByteBuf::m_130277_);
        String pp = buf.m_236868_(FriendlyByteBuf::m_130277_);
        return new MockPartyPacket(pn, ln, ms, pi, pf, pp);
    }

    public static void handle(MockPartyPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The invite branch takes priority: when pendingInvite is true, the party fields in
            // the message are ignored and an empty party is applied.
            if (msg.pendingInvite) {
                ClientPartyState.debugSetPendingInvite(msg.pendingFrom, msg.pendingParty);
                // apply an empty party state
                ClientPartyState.debugApply("", "", java.util.List.of());
            } else if (msg.partyName.isEmpty() && msg.members.isEmpty()) {
                // An empty mock (no party, no members, no invite) ends the preview.
                ClientPartyState.debugClear();
            } else {
                // Clearing the invite before applying the party keeps a stale invite from showing
                // next to the previewed party.
                ClientPartyState.debugClearPendingInvite();
                ClientPartyState.debugApply(msg.partyName, msg.leaderName, msg.members);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
