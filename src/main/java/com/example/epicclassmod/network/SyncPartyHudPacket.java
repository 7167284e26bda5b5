/*
 * Carries a list of party member HUD entries and installs it as the client HUD state. The buffer
 * constructor decodes exactly the fields that encode writes, in the same order. Each entry is a
 * name, a level, six floats for current and maximum health, defense and food, a leader flag and a
 * class type, all after a leading count. handle defers the replacement to the main thread through
 * the network context.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientPartyHudState;
import com.example.epicclassmod.data.PlayerClassData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncPartyHudPacket {
    /**
     * Holds the list exactly as given to the list constructor; after decoding it is a fresh
     * ArrayList sized to the received count.
     */
    private final List<ClientPartyHudState.Entry> list;
    public SyncPartyHudPacket(List<ClientPartyHudState.Entry> list) { this.list = list; }
    /**
     * Must mirror encode field for field, because reading one field out of order shifts every
     * later value. A count of zero yields an empty list.
     */
    public SyncPartyHudPacket(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<ClientPartyHudState.Entry> entries = new ArrayList<>(n);
        for (int i=0;i<n;i++){
            // The limit of 32 matches the one used in encode, so any name accepted on write is
            // also accepted on read.
            String name = buf.m_130136_(32);
            int lvl = buf.m_130242_();
            float hp = buf.readFloat(), mhp = buf.readFloat();
            float def= buf.readFloat(), mdef= buf.readFloat();
            float food= buf.readFloat(), mfood= buf.readFloat();
            boolean leader = buf.readBoolean();
            // Reads the class type in its enum form, pairing with the enum write that ends each
            // entry in encode.
            PlayerClassData.ClassType ct = buf.m_130066_(PlayerClassData.ClassType.class);
            entries.add(new ClientPartyHudState.Entry(name, lvl, hp,mhp, def,mdef, food,mfood, leader, ct));
        }
        this.list = entries;
    }
    public void encode(FriendlyByteBuf buf){
        buf.m_130130_(list.size());
        for (var e : list){
            buf.m_130072_(e.name(), 32);
            buf.m_130130_(e.level());
            buf.writeFloat(e.health()); buf.writeFloat(e.maxHealth());
            buf.writeFloat(e.defense()); buf.writeFloat(e.maxDefense());
            buf.writeFloat(e.food()); buf.writeFloat(e.maxFood());
            buf.writeBoolean(e.leader());
            buf.m_130068_(e.classType());
        }
    }
    /**
     * The list object itself goes to ClientPartyHudState.set inside the queued task. The packet is
     * marked handled immediately, before that task runs.
     */
    public static void handle(SyncPartyHudPacket msg, Supplier<NetworkEvent.Context> ctxSup){
        var ctx = ctxSup.get(); ctx.enqueueWork(() -> ClientPartyHudState.set(msg.list)); ctx.setPacketHandled(true);
    }
}
