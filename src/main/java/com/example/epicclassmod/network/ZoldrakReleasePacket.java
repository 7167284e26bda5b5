/*
 * Carries the release of the cast key from client to server so the charged Zoldrak fires. The
 * message has no fields, so encode writes nothing and decode only builds a new instance. handle
 * queues the work onto the server thread, looks up the sending player there and passes it to
 * ZoldrakSpell.onClientRelease.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.ZoldrakSpell;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: the cast key was released, so the charged Zoldrak fires.
 */
public class ZoldrakReleasePacket {

    public static void encode(ZoldrakReleasePacket pkt, FriendlyByteBuf buf) {}

    public static ZoldrakReleasePacket decode(FriendlyByteBuf buf) {
        return new ZoldrakReleasePacket();
    }

    public static void handle(ZoldrakReleasePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // getSender gives null when no player sent the packet, and then nothing fires.
            if (sp == null) return;
            ZoldrakSpell.onClientRelease(sp);
        });
        // Set at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
