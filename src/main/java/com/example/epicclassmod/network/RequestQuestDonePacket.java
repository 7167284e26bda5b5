/*
 * An empty request; the server answers the sender with a SyncQuestDonePacket built from
 * ServerQuestHandler.readCompletedKeys.
 */
package com.example.epicclassmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: ask for the completed quest keys; answered with SyncQuestDonePacket.
 */
public class RequestQuestDonePacket {

    /**
     * Writes nothing, and decode builds a fresh instance.
     */
    public static void encode(RequestQuestDonePacket pkt, FriendlyByteBuf buf) {}

    public static RequestQuestDonePacket decode(FriendlyByteBuf buf) {
        return new RequestQuestDonePacket();
    }

    public static void handle(RequestQuestDonePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            // The keys are read on the main thread when the queued work runs, so the answer
            // reflects the server's state at that moment.
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(ServerQuestHandler.readCompletedKeys(sp)));
        });
        ctx.setPacketHandled(true);
    }
}
