/*
 * Asks the server to cast a spell by id. The handler passes the sender and the id to
 * SpellCastingManager.start, which decides what happens.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.SpellCastingManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CastSpellPacket(String spellId) {
    public static void encode(CastSpellPacket p, FriendlyByteBuf buf) { buf.m_130070_(p.spellId()); }
    public static CastSpellPacket decode(FriendlyByteBuf buf) { return new CastSpellPacket(buf.m_130277_()); }
    public static void handle(CastSpellPacket p, Supplier<NetworkEvent.Context> ctx) {
        var c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;
            // No checks happen here; the id goes on exactly as received.
            SpellCastingManager.start(sp, p.spellId());
        });
        c.setPacketHandled(true);
    }
}
