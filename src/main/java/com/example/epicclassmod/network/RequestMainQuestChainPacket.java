/*
 * An empty request from the client; the server replies by running ModNetwork.syncMainQuestChain
 * for the sender.
 */
package com.example.epicclassmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: ask for the main quest chain; answered with SyncMainQuestChainPacket.
 */
public class RequestMainQuestChainPacket {

    /**
     * There are no fields, so encode writes nothing.
     */
    public static void encode(RequestMainQuestChainPacket pkt, FriendlyByteBuf buf) {}

    public static RequestMainQuestChainPacket decode(FriendlyByteBuf buf) {
        return new RequestMainQuestChainPacket();
    }

    /**
     * The reply is produced on the main thread through enqueueWork; if there is no sending player,
     * nothing is sent.
     */
    public static void handle(RequestMainQuestChainPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            ModNetwork.syncMainQuestChain(sp);
        });
        ctx.setPacketHandled(true);
    }
}
