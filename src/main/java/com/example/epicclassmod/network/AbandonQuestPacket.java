/*
 * Carries a player's request to drop a quest from client to server. The quest key travels as a
 * string, and an empty string read back from the buffer becomes null. On the server thread, a
 * non-empty key is passed to PlayerQuests.rejectQuest unless it starts with the job-quest prefix.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.quest.PlayerQuests;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C→S paket: hráč odmítl/půjdeš „dál bez úkolu“. */
public class AbandonQuestPacket {
    private final String questKey;

    public AbandonQuestPacket(String questKey) {
        this.questKey = questKey;
    }

    public static void encode(AbandonQuestPacket msg, FriendlyByteBuf buf) {
        // A null key is written as an empty string, and decode turns that back into null, so both
        // sides agree on "no key".
        if (msg.questKey == null) {
            buf.m_130070_("");   // neškrtej přes writeUtf(null)
        } else {
            buf.m_130070_(msg.questKey);
        }
    }

    public static AbandonQuestPacket decode(FriendlyByteBuf buf) {
        String k = buf.m_130277_();
        if (k != null && k.isEmpty()) k = null;
        return new AbandonQuestPacket(k);
    }

    public static void handle(AbandonQuestPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        var ctx = ctxSup.get();
        // Runs on the main server thread. The sender is null when no player sent the packet, and
        // then nothing happens.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            // pokud přišel klíč úkolu → odmítni ho
            if (msg.questKey != null && !msg.questKey.isEmpty()) {
                // úkoly povolání odmítnout nelze
                if (msg.questKey.startsWith("gui.epicclassmod.quest.job.")) return;
                PlayerQuests.rejectQuest(sp, msg.questKey);
            }
        });
        ctx.setPacketHandled(true);
    }
}
