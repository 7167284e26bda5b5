/*
 * Sends the player's accept-or-decline answer to a party invite to the server. The decision enum
 * is written and read with the buffer's enum helpers. The handler, running on the main thread,
 * passes the choice to PartyManager for the sending player.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.world.PartyManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: accept/decline invite. */
public class PartyInviteResponsePacket {
    public enum Decision { ACCEPT, DECLINE }
    private final Decision decision;

    public PartyInviteResponsePacket(Decision d) { this.decision = d; }

    public static void encode(PartyInviteResponsePacket pkt, FriendlyByteBuf buf) {
        buf.m_130068_(pkt.decision);
    }

    public static PartyInviteResponsePacket decode(FriendlyByteBuf buf) {
        return new PartyInviteResponsePacket(buf.m_130066_(Decision.class));
    }

    public static void handle(PartyInviteResponsePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            // Any value other than ACCEPT, including a null decision, goes to declineInvite.
            if (pkt.decision == Decision.ACCEPT) PartyManager.acceptInvite(sp);
            else PartyManager.declineInvite(sp);
        });
        c.setPacketHandled(true);
    }
}
