/*
 * Carries one boolean from client to server. A sender that passes the m_20310_(2) check stores it
 * in ModSettings, and RestrictionEvents then re-checks all players on the sender's server.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.event.RestrictionEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: turn the job weapon restriction on or off, then re-check every online player.
 */
public class SetJobWeaponRestrEnabledPacket {
    /**
     * Set once in the constructor and sent as a single boolean.
     */
    private final boolean enabled;

    public SetJobWeaponRestrEnabledPacket(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * This decoding constructor reads the boolean that toBytes writes.
     */
    public SetJobWeaponRestrEnabledPacket(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(enabled);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // A missing sender, or one that fails the m_20310_(2) check, changes nothing.
            if (sp == null || !sp.m_20310_(2)) return;
            ModSettings.setJobWeaponRestrEnabled(enabled);
            RestrictionEvents.sweepAllPlayersAfterToggle(sp.f_8924_, enabled);
        });
        ctx.setPacketHandled(true);
    }
}
