/*
 * Client-to-server message carrying the spell slot to make active; the slot travels as a VarInt.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.PlayerSpells;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SetActiveSlotPacket(int slot) {
    public static void encode(SetActiveSlotPacket p, FriendlyByteBuf buf) { buf.m_130130_(p.slot); }
    public static SetActiveSlotPacket decode(FriendlyByteBuf buf) { return new SetActiveSlotPacket(buf.m_130242_()); }

    public static void handle(SetActiveSlotPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Runs the change as queued work, ignores packets with no sending player, then resyncs
        // that player's spells back to them.
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender(); if (sp == null) return;
            PlayerSpells.setActiveSlot(sp, p.slot());
            ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
        });
        c.setPacketHandled(true);
    }
}
