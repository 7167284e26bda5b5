/*
 * Tells the server whether the revolver's fan fire is held, as a single boolean. On the server
 * thread, the sender and the flag go to RevolverFanFire.setHeld.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.item.RevolverFanFire;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C→S: drž/pusť stav fan fire u revolveru. */
public final class FanStatePacket {
    private final boolean held;

    public FanStatePacket(boolean held) { this.held = held; }

    public static void encode(FanStatePacket msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.held); }
    public static FanStatePacket decode(FriendlyByteBuf buf) { return new FanStatePacket(buf.readBoolean()); }

    public static void handle(FanStatePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // Nothing is set when the packet has no player sender.
            if (sp != null) RevolverFanFire.setHeld(sp, pkt.held);
        });
        ctx.setPacketHandled(true);
    }
}
