/*
 * Carries a party member name from client to server and, on the server thread, either sets or
 * clears the sender's tracked target in PartyTrackerServer.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.world.PartyTrackerServer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SetTrackedPartyTargetPacket {
    private final String targetName;

    public SetTrackedPartyTargetPacket(String targetName) {
        this.targetName = targetName;
    }

    public static void encode(SetTrackedPartyTargetPacket msg, FriendlyByteBuf buf) {
        // A null name is written as an empty string, so it arrives as "" and the handler clears
        // tracking instead of setting it. Decode passes the same bound of 32.
        buf.m_130072_(msg.targetName == null ? "" : msg.targetName, 32);
    }

    public static SetTrackedPartyTargetPacket decode(FriendlyByteBuf buf) {
        String name = buf.m_130136_(32);
        return new SetTrackedPartyTargetPacket(name);
    }

    public static void handle(SetTrackedPartyTargetPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // Blank covers both "" and whitespace-only names, and either one clears the target
            // rather than storing an unusable name.
            if (msg.targetName != null && !msg.targetName.isBlank()) {
                PartyTrackerServer.setTrackedTarget(sender, msg.targetName);
            } else {
                PartyTrackerServer.clearTrackedTarget(sender);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
