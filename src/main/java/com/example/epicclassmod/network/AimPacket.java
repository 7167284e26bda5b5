/*
 * Carries a world-space aim point from client to server as three doubles and hands it to PlayerAim
 * for the sending player.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.spell.PlayerAim;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: the point the player aims at, sent every tick by ClientAimSync.
 */
public record AimPacket(double x, double y, double z) {
    /**
     * The field order must match decode.
     */
    public static void encode(AimPacket p, FriendlyByteBuf buf) {
        buf.writeDouble(p.x());
        buf.writeDouble(p.y());
        buf.writeDouble(p.z());
    }

    public static AimPacket decode(FriendlyByteBuf buf) {
        return new AimPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * The update is queued onto the main thread, and packets with no sender player are dropped.
     * The packet is marked handled right away in either case.
     */
    public static void handle(AimPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sp = context.getSender();
            if (sp != null) PlayerAim.set(sp, new Vec3(p.x(), p.y(), p.z()));
        });
        context.setPacketHandled(true);
    }
}
