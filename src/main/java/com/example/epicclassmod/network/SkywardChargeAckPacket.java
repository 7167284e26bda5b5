/*
 * An empty acknowledgement from the server; on the client it calls
 * SkywardLeapClientCharge.onServerAck.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.SkywardLeapClientCharge;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: the server accepted the Skyward Leap charge.
 */
public record SkywardChargeAckPacket() {
    /**
     * Nothing to write, and decode returns a new instance.
     */
    public static void encode(SkywardChargeAckPacket p, FriendlyByteBuf buf) {}

    public static SkywardChargeAckPacket decode(FriendlyByteBuf buf) {
        return new SkywardChargeAckPacket();
    }

    /**
     * The callback is queued onto the main thread and wrapped in DistExecutor so it is reached
     * only on the client. The packet is marked handled right away.
     */
    public static void handle(SkywardChargeAckPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SkywardLeapClientCharge.onServerAck()));
        context.setPacketHandled(true);
    }
}
