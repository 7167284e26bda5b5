/*
 * An empty request asking the server to play the sender's current disguise sound through
 * PolymorphSpell.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.PolymorphSpell;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: play the current disguise's sound (Shift+X).
 */
public class PolymorphSoundPacket {

    /**
     * Nothing is written, so decode reads nothing.
     */
    public static void encode(PolymorphSoundPacket pkt, FriendlyByteBuf buf) {}

    public static PolymorphSoundPacket decode(FriendlyByteBuf buf) {
        return new PolymorphSoundPacket();
    }

    /**
     * Queued onto the server thread. A packet without a sending player does nothing, and the
     * packet is always marked handled.
     */
    public static void handle(PolymorphSoundPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            PolymorphSpell.playDisguiseSound(sp);
        });
        ctx.setPacketHandled(true);
    }
}
