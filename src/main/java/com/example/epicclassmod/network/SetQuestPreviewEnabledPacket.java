/*
 * Client-to-server message carrying one boolean that turns the quest preview setting on or off.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.ModSettings;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SetQuestPreviewEnabledPacket {
    private final boolean enabled;

    public SetQuestPreviewEnabledPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(SetQuestPreviewEnabledPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static SetQuestPreviewEnabledPacket decode(FriendlyByteBuf buf) {
        return new SetQuestPreviewEnabledPacket(buf.readBoolean());
    }

    public static void handle(SetQuestPreviewEnabledPacket msg, Supplier<NetworkEvent.Context> ctx) {
        var c = ctx.get();
        // The flag goes to a static setting with no player argument, and the handler never reads
        // the sender.
        c.enqueueWork(() -> {
            ModSettings.setQuestPreviewEnabled(msg.enabled);
        });
        c.setPacketHandled(true);
    }
}
