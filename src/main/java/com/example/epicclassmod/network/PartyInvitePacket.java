/*
 * Delivers a pending party invite to the client as two strings. handle stores the party name and
 * sender name in ClientPartyState on the main thread, only on the client dist.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientPartyState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → Client: sets the pending party invite. */
public class PartyInvitePacket {
    private final String partyName;
    private final String fromName;

    public PartyInvitePacket(String partyName, String fromName) {
        this.partyName = partyName;
        this.fromName = fromName;
    }

    public static void encode(PartyInvitePacket pkt, FriendlyByteBuf buf) {
        // A null name is sent as an empty string so the string writer always gets a value. The
        // client therefore never decodes null for these fields.
        buf.m_130070_(pkt.partyName == null ? "" : pkt.partyName);
        buf.m_130070_(pkt.fromName == null ? "" : pkt.fromName);
    }

    public static PartyInvitePacket decode(FriendlyByteBuf buf) {
        String p = buf.m_130277_();
        String f = buf.m_130277_();
        return new PartyInvitePacket(p, f);
    }

    public static void handle(PartyInvitePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPartyState
                        .setPendingInvite(pkt.partyName, pkt.fromName)));
        ctx.get().setPacketHandled(true);
    }
}
