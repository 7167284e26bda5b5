/*
 * Reports a quest as done by list type and index, optionally with a title key. The server calls
 * the four-argument ServerQuestHandler.complete when a key is present and the three-argument form
 * otherwise.
 */
package com.example.epicclassmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class CompleteQuestPacket {
    private final byte listType;
    private final int index;
    private final String titleKey;

    public CompleteQuestPacket(byte listType, int index, String titleKey) {
        this.listType = listType;
        this.index = index;
        this.titleKey = titleKey;
    }
    /**
     * This constructor carries no title key, so the server uses the index-only complete.
     */
    public CompleteQuestPacket(byte listType, int index) {
        this(listType, index, null);
    }

    public static void encode(CompleteQuestPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.listType);
        buf.m_130130_(msg.index);
        // A null key is written as an empty string, and decode maps empty back to null.
        buf.m_130070_(msg.titleKey != null ? msg.titleKey : "");
    }

    public static CompleteQuestPacket decode(FriendlyByteBuf buf) {
        byte listType = buf.readByte();
        int index = buf.m_130242_();
        String key = "";
        // The key is read only while bytes remain, and a short buffer is treated as no key. A
        // buffer holding just type and index therefore still decodes, with a null key.
        if (buf.readableBytes() > 0) {
            try { key = buf.m_130277_(); }
            catch (IndexOutOfBoundsException ignored) { key = ""; }
        }
        key = key == null || key.isEmpty() ? null : key;
        return new CompleteQuestPacket(listType, index, key);
    }

    public static void handle(CompleteQuestPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        var ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;
            if (msg.titleKey != null && !msg.titleKey.isEmpty()) {
                ServerQuestHandler.complete(sp, msg.listType, msg.index, msg.titleKey);
            } else {
                ServerQuestHandler.complete(sp, msg.listType, msg.index);
            }
        });
        ctx.setPacketHandled(true);
    }
}
