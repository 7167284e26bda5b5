/*
 * Sends two floats, current and maximum mana, from server to client, which stores them through
 * ClientManaState.set.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientManaState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: current and max mana, read by the MP bar and the client-side mana checks.
 */
public record SyncManaPacket(float mana, float max) {
    /**
     * Mana comes before max, and decode reads in the same order, so swapping either side swaps the
     * values.
     */
    public static void encode(SyncManaPacket p, FriendlyByteBuf buf) {
        buf.writeFloat(p.mana());
        buf.writeFloat(p.max());
    }

    public static SyncManaPacket decode(FriendlyByteBuf buf) {
        return new SyncManaPacket(buf.readFloat(), buf.readFloat());
    }

    /**
     * The store is queued onto the main thread and runs only on the client.
     */
    public static void handle(SyncManaPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientManaState.set(p.mana(), p.max())));
        context.setPacketHandled(true);
    }
}
