/*
 * Handles the reload key on the server. The message carries no data; its arrival alone triggers a
 * check on the main thread. If the sender is holding a WesternRevolverItem whose ammo is below
 * capacity, RevolverReload.begin starts a manual reload.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.item.RevolverAmmo;
import com.example.epicclassmod.item.RevolverReload;
import com.example.epicclassmod.item.WesternRevolverItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public final class ReloadKeyPacket {

    // No constructor/fields: nothing to carry

    public static void encode(ReloadKeyPacket msg, FriendlyByteBuf buf) { /* no data */ }

    public static ReloadKeyPacket decode(FriendlyByteBuf buf) {
        return new ReloadKeyPacket();
    }

    public static void handle(ReloadKeyPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            if (sp == null) return;

            ItemStack gun = sp.m_21205_();
            if (!(gun.m_41720_() instanceof WesternRevolverItem)) return;
            // With capacity 6 and 6 rounds loaded the handler returns without reloading; at 5
            // rounds it goes on to begin.
            if (RevolverAmmo.get(gun) >= RevolverAmmo.capacity(gun)) return;

            // Not full: start a manual reload.
            RevolverReload.begin(sp);
        });
        ctx.setPacketHandled(true);
    }
}
