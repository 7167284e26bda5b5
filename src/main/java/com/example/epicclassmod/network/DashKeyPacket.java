/*
 * Reports a dash key press with a direction mask. When the sender's level is a ServerLevel, the
 * server passes the player, level and mask to DashRegistry.tryDash. The mask goes on unchanged,
 * and tryDash decides what its bits mean.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.dash.DashRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C→S: hráč stiskl klávesu pro dash; dirMask nese směr. */
public final class DashKeyPacket {
    private final int dirMask;

    public DashKeyPacket(int dirMask) { this.dirMask = dirMask; }

    public static void encode(DashKeyPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.dirMask);
    }

    public static DashKeyPacket decode(FriendlyByteBuf buf) {
        return new DashKeyPacket(buf.m_130242_());
    }

    public static void handle(DashKeyPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            // The pattern both checks and casts, so tryDash only ever gets a ServerLevel.
            if (sp.m_9236_() instanceof ServerLevel level) {
                DashRegistry.tryDash(sp, level, pkt.dirMask);
            }
        });
        ctx.setPacketHandled(true);
    }
}
