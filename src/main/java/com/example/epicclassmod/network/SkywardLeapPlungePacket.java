/*
 * An empty message asking the server to make the sender's Skyward Leap plunge through
 * SkywardLeapSpell.plunge.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.SkywardLeapSpell;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: Space again in mid-air, so the Skyward Leap plunges.
 */
public class SkywardLeapPlungePacket {

    /**
     * Carries no data, so decode only builds a new instance.
     */
    public static void encode(SkywardLeapPlungePacket pkt, FriendlyByteBuf buf) {}

    public static SkywardLeapPlungePacket decode(FriendlyByteBuf buf) {
        return new SkywardLeapPlungePacket();
    }

    /**
     * The plunge runs on the main thread through enqueueWork. No sender means no effect, and the
     * packet is flagged handled immediately.
     */
    public static void handle(SkywardLeapPlungePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            SkywardLeapSpell.plunge(sp);
        });
        ctx.setPacketHandled(true);
    }
}
