/*
 * Tells the client whether a reset ritual is active for a caster entity id, so
 * ResetRitualCircleRenderer can update it. The record is written as an int id then a boolean flag,
 * and read back in that order.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.ResetRitualCircleRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SyncResetRitualPacket(int casterId, boolean active) {
    public static void encode(SyncResetRitualPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.casterId());
        buffer.writeBoolean(packet.active());
    }

    public static SyncResetRitualPacket decode(FriendlyByteBuf buffer) {
        return new SyncResetRitualPacket(buffer.readInt(), buffer.readBoolean());
    }

    public static void handle(SyncResetRitualPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The renderer update runs only on the client dist, and only after being queued to the
        // main thread; on a server dist the queued task does nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ResetRitualCircleRenderer.update(packet.casterId(), packet.active())
        ));
        context.setPacketHandled(true);
    }
}
