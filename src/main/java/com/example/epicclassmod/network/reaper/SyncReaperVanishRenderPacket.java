/*
 * Tells a client whether the entity with a given network id should be drawn hidden, passing both
 * values to ReaperVanishClient.setHidden on the client main thread.
 */
package com.example.epicclassmod.network.reaper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SyncReaperVanishRenderPacket {
    public final int entityId;
    public final boolean hidden;

    public SyncReaperVanishRenderPacket(int entityId, boolean hidden) {
        this.entityId = entityId;
        this.hidden = hidden;
    }

    public static void encode(SyncReaperVanishRenderPacket msg, FriendlyByteBuf buf) {
        // The entity id is written before the flag, and decode reads them back in that order.
        buf.writeInt(msg.entityId);
        buf.writeBoolean(msg.hidden);
    }

    public static SyncReaperVanishRenderPacket decode(FriendlyByteBuf buf) {
        return new SyncReaperVanishRenderPacket(buf.readInt(), buf.readBoolean());
    }

    public static void handle(SyncReaperVanishRenderPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                com.example.epicclassmod.client.reaper.ReaperVanishClient.setHidden(msg.entityId, msg.hidden)
        );
        ctx.get().setPacketHandled(true);
    }
}
