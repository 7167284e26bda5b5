/*
 * Sends cast progress from server to client: spell id, total ticks and an active flag, read back
 * in the order they are written. A null id is sent as an empty string.
 */
package com.example.epicclassmod.network;

import net.minecraft.network.FriendlyByteBuf;

/** S2C: spellId, totalTicks, active/inactive */
public record CastStatePacket(String spellId, int totalTicks, boolean active) {
    public static void encode(CastStatePacket p, FriendlyByteBuf buf) {
        buf.m_130070_(p.spellId == null ? "" : p.spellId);
        buf.m_130130_(p.totalTicks);
        buf.writeBoolean(p.active);
    }
    public static CastStatePacket decode(FriendlyByteBuf buf) {
        return new CastStatePacket(buf.m_130277_(), buf.m_130242_(), buf.readBoolean());
    }
}
