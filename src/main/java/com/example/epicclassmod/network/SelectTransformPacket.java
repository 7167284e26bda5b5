/*
 * Sends the mob id a player picked for a transformation to the server, where the disguise is
 * applied to the sending player on the main server thread.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.PolymorphSpell;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SelectTransformPacket(String mobId) {

    public static void encode(SelectTransformPacket pkt, FriendlyByteBuf buf){
        // A null id is written as an empty string, which the handler then ignores.
        buf.m_130070_(pkt.mobId() == null ? "" : pkt.mobId());
    }

    public static SelectTransformPacket decode(FriendlyByteBuf buf){
        return new SelectTransformPacket(buf.m_130136_(64));
    }

    public static void handle(SelectTransformPacket pkt, Supplier<NetworkEvent.Context> ctx){
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            // A missing sender, or a null or empty id, ends the handler before any disguise is
            // applied.
            if (pkt.mobId() == null || pkt.mobId().isEmpty()) return;

            // 디스가이즈 적용(서버 권위)
            PolymorphSpell.applyDisguise(sp, pkt.mobId());
        });
        ctx.get().setPacketHandled(true);
    }
}
