/*
 * An empty confirmation message: when the server receives it, CharacterResetRitual.begin starts
 * the sending player's character reset ritual.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.system.CharacterResetRitual;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: the character reset was confirmed; the ritual begins.
 */
public class CharacterResetConfirmPacket {

    /**
     * There is no payload, so decode only builds a new instance.
     */
    public static void encode(CharacterResetConfirmPacket pkt, FriendlyByteBuf buf) {}

    public static CharacterResetConfirmPacket decode(FriendlyByteBuf buf) {
        return new CharacterResetConfirmPacket();
    }

    /**
     * The work runs on the main thread through enqueueWork. With no sender nothing happens, and
     * the packet is flagged handled immediately.
     */
    public static void handle(CharacterResetConfirmPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            CharacterResetRitual.begin(sp);
        });
        ctx.setPacketHandled(true);
    }
}
