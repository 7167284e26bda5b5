/*
 * Record pairing a spell id with whether it is learned; only its wire format is defined here. A
 * null id is written as an empty string, so decoding never yields null.
 */
package com.example.epicclassmod.network;

import net.minecraft.network.FriendlyByteBuf;

public record SpellBookOpenPacket(String spellId, boolean learned) {
    public static void encode(SpellBookOpenPacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.spellId == null ? "" : p.spellId);
        buf.writeBoolean(p.learned);
    }
    public static SpellBookOpenPacket decode(FriendlyByteBuf buf) {
        return new SpellBookOpenPacket(buf.m_130277_(), buf.readBoolean());
    }
}
