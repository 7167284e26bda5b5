/*
 * Record that tells the client to show or hide a quest marker over one entity id; the handler
 * forwards both fields to QuestMarkerClient on the main thread.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.QuestMarkerClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ShowQuestMarkerPacket(int entityId, boolean show) {
    public static void encode(ShowQuestMarkerPacket p, FriendlyByteBuf buf){
        // The write order must match decode: the id first, then the flag.
        buf.m_130130_(p.entityId); buf.writeBoolean(p.show);
    }
    public static ShowQuestMarkerPacket decode(FriendlyByteBuf buf){
        return new ShowQuestMarkerPacket(buf.m_130242_(), buf.readBoolean());
    }
    public static void handle(ShowQuestMarkerPacket p, Supplier<NetworkEvent.Context> ctx){
        ctx.get().enqueueWork(() -> QuestMarkerClient.set(p.entityId, p.show));
        ctx.get().setPacketHandled(true);
    }
}
