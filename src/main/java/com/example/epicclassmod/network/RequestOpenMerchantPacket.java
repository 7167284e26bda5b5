package com.example.epicclassmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.NetworkEvent;

/** Client → Server: open a merchant UI for the given villager id (if in reach and it has offers). */
public class RequestOpenMerchantPacket {
    private final int villagerId;

    public RequestOpenMerchantPacket(int villagerId) {
        this.villagerId = villagerId;
    }

    public static void encode(RequestOpenMerchantPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.villagerId);
    }

    public static RequestOpenMerchantPacket decode(FriendlyByteBuf buf) {
        return new RequestOpenMerchantPacket(buf.m_130242_());
    }

    public static void handle(RequestOpenMerchantPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        var c = ctx.get();
        // The sender is captured before the work is queued, and the null check happens inside the
        // lambda.
        var sp = c.getSender();
        c.enqueueWork(() -> {
            if (sp == null) return;

            var e = sp.m_9236_().m_6815_(pkt.villagerId);
            if (!(e instanceof Villager v)) return;

            // within reach (squared distance, 8 blocks)
            if (sp.m_20280_(v) > 64.0D) return;

            // Open the trading screen with a level of at least 1
            if (v.m_6616_() == null || v.m_6616_().isEmpty()) return;

            // The level is clamped to at least 1.
            int level = Math.max(1, v.m_7141_().m_35576_());
            // The trading player is set before the trade screen opens for it.
            v.m_7189_(sp);
            v.m_45301_(sp, v.m_5446_(), level);
        });
        c.setPacketHandled(true);
    }
}
