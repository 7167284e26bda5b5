/*
 * The client reports the charge key state. True starts charging Skyward Leap for the sending
 * player and false releases it, both on the server thread through SkywardLeapSpell.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.SkywardLeapSpell;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SkywardLeapChargePacket(boolean down) {
    public static void encode(SkywardLeapChargePacket p, FriendlyByteBuf buf) { buf.writeBoolean(p.down()); }
    public static SkywardLeapChargePacket decode(FriendlyByteBuf buf) { return new SkywardLeapChargePacket(buf.readBoolean()); }
    public static void handle(SkywardLeapChargePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            // Without a sending player there is no one to charge for, so the queued work ends
            // here.
            ServerPlayer sp = c.getSender(); if (sp == null) return;
            if (p.down()) SkywardLeapSpell.startCharge(sp); else SkywardLeapSpell.release(sp);
        });
        c.setPacketHandled(true);
    }
}
