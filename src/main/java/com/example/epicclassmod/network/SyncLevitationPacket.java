/*
 * Tells the client that a caster's levitation circle is on or off and until when, so
 * LevitationCircleRenderer can update. The three fields are written and read in the same order.
 * Handling runs on the main thread and only on the client.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.LevitationCircleRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SyncLevitationPacket(int casterId, boolean active, long until) {
    public static void encode(SyncLevitationPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.casterId());
        buffer.writeBoolean(packet.active());
        buffer.writeLong(packet.until());
    }

    /**
     * Java evaluates the arguments left to right, which matches the write order in encode.
     */
    public static SyncLevitationPacket decode(FriendlyByteBuf buffer) {
        return new SyncLevitationPacket(buffer.readInt(), buffer.readBoolean(), buffer.readLong());
    }

    public static void handle(SyncLevitationPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LevitationCircleRenderer.update(packet.casterId(), packet.active(), packet.until())));
        context.setPacketHandled(true);
    }
}
