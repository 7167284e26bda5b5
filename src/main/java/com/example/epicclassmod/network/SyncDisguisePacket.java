/*
 * Sends a player's disguise state to the client: the entity id, whether the disguise is on, the
 * mob id and an until value. They are applied through ClientDisguiseState, and only on the client
 * dist.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientDisguiseState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SyncDisguisePacket(int playerId, boolean active, String mobId, long until) {
    public static void encode(SyncDisguisePacket p, FriendlyByteBuf buf){
        buf.writeInt(p.playerId());
        buf.writeBoolean(p.active());
        // A null mob id goes out as an empty string, so the client receives "" rather than null.
        buf.m_130070_(p.mobId() == null ? "" : p.mobId());
        buf.writeLong(p.until());
    }
    public static SyncDisguisePacket decode(FriendlyByteBuf buf){
        // Fields are read in the order encode wrote them, and the mob id read passes 64 as its
        // bound.
        return new SyncDisguisePacket(buf.readInt(), buf.readBoolean(), buf.m_130136_(64), buf.readLong());
    }
    public static void handle(SyncDisguisePacket p, Supplier<NetworkEvent.Context> ctx){
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientDisguiseState.update(p.playerId(), p.active(), p.mobId(), p.until())));
        ctx.get().setPacketHandled(true);
    }
}
