/*
 * An empty request telling the server to end the sender's disguise through PolymorphSpell.revert.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.PolymorphSpell;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: drop the current disguise (Shift+C).
 */
public class RevertDisguisePacket {

    /**
     * No data is written, so decode reads none.
     */
    public static void encode(RevertDisguisePacket pkt, FriendlyByteBuf buf) {}

    public static RevertDisguisePacket decode(FriendlyByteBuf buf) {
        return new RevertDisguisePacket();
    }

    /**
     * Runs on the main thread through enqueueWork. With no sender it returns without effect, and
     * the packet is marked handled immediately.
     */
    public static void handle(RevertDisguisePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            PolymorphSpell.revert(sp);
        });
        ctx.setPacketHandled(true);
    }
}
