/*
 * Sends one entity's magic-shield state to the client renderer. encode and decode share a single
 * field order. handle passes the decoded values to MagicShieldRenderer on the main thread, only on
 * the client dist.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.render.MagicShieldRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → clients : magic shield activation / HP fraction / hit / broken seconds.
 */
public record MagicShieldStatePacket(
        int     entityId,
        boolean active,
        float   hpFrac,
        boolean hit,
        int     brokenSecs
) {
    public static void encode(MagicShieldStatePacket p, FriendlyByteBuf buf) {
        buf.writeInt(p.entityId());
        buf.writeBoolean(p.active());
        buf.writeFloat(p.hpFrac());
        buf.writeBoolean(p.hit());
        // brokenSecs uses the variable-length encoding, so small counts take fewer than four
        // bytes. decode must read it with the matching VarInt reader, not readInt, or every later
        // read shifts.
        buf.m_130130_(p.brokenSecs());   // VarInt
    }

    public static MagicShieldStatePacket decode(FriendlyByteBuf buf) {
        return new MagicShieldStatePacket(
                buf.readInt(),
                buf.readBoolean(),
                buf.readFloat(),
                buf.readBoolean(),
                buf.m_130242_()
        );
    }

    public static void handle(MagicShieldStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Same main-thread, client-only deferral as the other state packets.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MagicShieldRenderer.update(
                        p.entityId(), p.active(), p.hpFrac(), p.hit(), p.brokenSecs()
                )
        ));
        context.setPacketHandled(true);
    }
}
