package com.example.epicclassmod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: tell the player to open the class selection UI.
 */
public class OpenClassScreenPacket {

    private final boolean ritual;

    public OpenClassScreenPacket() { this(false); }

    /**
     * ritual defaults to false through the no-arg constructor, which is how JobChangeConfirmPacket
     * sends it.
     */
    public OpenClassScreenPacket(boolean ritual) {
        this.ritual = ritual;
    }

    public boolean ritual() { return ritual; }

    /* ===== Encode / Decode ===== */

    public static void encode(OpenClassScreenPacket pkt, FriendlyByteBuf buf) {
        // Carries a single boolean; the server and client builds must agree on it.
        buf.writeBoolean(pkt.ritual);
    }

    public static OpenClassScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenClassScreenPacket(buf.readBoolean());
    }

    /* ===== Handle ===== */

    public static void handle(OpenClassScreenPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Only marks the packet as handled.
        ctx.get().setPacketHandled(true);
    }
}
