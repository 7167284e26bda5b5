/*
 * Carries the data for an NPC dialogue: an entity id, an NPC id, and flags for already-accepted
 * and trading. encode and decode share one order: id, string, then the two booleans. handle only
 * marks the packet handled and does nothing with the fields.
 */
package com.example.epicclassmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OpenDialoguePacket {
    private final int entityId;
    private final String npcId;
    private final boolean alreadyAccepted;
    private final boolean canTrade;

    public OpenDialoguePacket(int entityId, String npcId, boolean alreadyAccepted, boolean canTrade) {
        this.entityId = entityId;
        this.npcId = npcId;
        this.alreadyAccepted = alreadyAccepted;
        this.canTrade = canTrade;
    }

    /** Legacy convenience constructor; canTrade defaults to false. */
    @Deprecated
    public OpenDialoguePacket(int entityId, String npcId, boolean alreadyAccepted) {
        // The three-argument form always sends canTrade as false.
        this(entityId, npcId, alreadyAccepted, false);
    }

    public int entityId() { return entityId; }
    public String npcId() { return npcId; }
    public boolean alreadyAccepted() { return alreadyAccepted; }
    public boolean canTrade() { return canTrade; }

    public static void encode(OpenDialoguePacket pkt, FriendlyByteBuf buf) {
        // Unlike the four-byte ids in the state packets, entityId is sent as a VarInt here, so
        // decode must read it the same way.
        buf.m_130130_(pkt.entityId);
        buf.m_130070_(pkt.npcId);
        buf.writeBoolean(pkt.alreadyAccepted);
        buf.writeBoolean(pkt.canTrade);
    }

    public static OpenDialoguePacket decode(FriendlyByteBuf buf) {
        int e = buf.m_130242_();
        String n = buf.m_130277_();
        boolean a = buf.readBoolean();
        boolean t = buf.readBoolean();
        return new OpenDialoguePacket(e, n, a, t);
    }

    public static void handle(OpenDialoguePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
