/*
 * An empty key-press message that the server turns into a headshot-mode toggle for the sender.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.integration.epicfight.HeadshotSkill;
import com.example.epicclassmod.item.HeadshotAim;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: the headshot key toggles headshot mode: an aim in progress is cancelled, otherwise one begins when the skill allows it.
 */
public class HeadshotKeyPacket {

    /**
     * Carries nothing, so decode just builds a new instance.
     */
    public static void encode(HeadshotKeyPacket pkt, FriendlyByteBuf buf) {}

    public static HeadshotKeyPacket decode(FriendlyByteBuf buf) {
        return new HeadshotKeyPacket();
    }

    public static void handle(HeadshotKeyPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            // An active aim is cancelled whatever HeadshotSkill says. Only starting one is gated
            // by canBegin, so a refused press leaves the player unchanged.
            if (HeadshotAim.isAiming(sp)) {
                HeadshotAim.cancelIfAiming(sp);
            } else if (HeadshotSkill.canBegin(sp)) {
                HeadshotAim.begin(sp);
            }
        });
        // Flagged handled at once, before the queued work runs.
        ctx.setPacketHandled(true);
    }
}
