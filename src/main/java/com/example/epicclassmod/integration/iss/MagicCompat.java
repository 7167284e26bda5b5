package com.example.epicclassmod.integration.iss;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncManaPacket;

import net.minecraft.server.level.ServerPlayer;

/**
 * Mana consumption helpers for spell casting, backed by PlayerMana.
 * On success the new mana state is synced to the client.
 */
public final class MagicCompat {

    private MagicCompat() { }

    /**
     * Attempts to consume mana for spell casting.
     * Returns true if consumed (or amount is not positive), false if insufficient.
     */
    public static boolean tryConsumeMana(ServerPlayer player, double amount) {
        // Zero or negative costs succeed without touching mana or sending a sync packet.
        if (amount <= 0) return true;
        // The double cost is narrowed to float to match the PlayerMana call.
        boolean ok = PlayerMana.consume(player, (float) amount);
        if (ok) {
            // Only a successful consume syncs the client; a refusal leaves mana unchanged so
            // nothing is sent.
            ModNetwork.sendTo(player, new SyncManaPacket(PlayerMana.getMana(player), PlayerMana.getMaxMana(player)));
        }
        return ok;
    }

    /**
     * Try to consume mana using the RAW consumption path.
     * Returns true if consumed (or amount is not positive), false if insufficient.
     */
    public static boolean tryConsumeManaRaw(ServerPlayer player, double amount) {
        if (amount <= 0) return true;
        // Same contract as tryConsumeMana, but routed through consumeRaw instead of consume.
        boolean ok = PlayerMana.consumeRaw(player, (float) amount);
        if (ok) {
            ModNetwork.sendTo(player, new SyncManaPacket(PlayerMana.getMana(player), PlayerMana.getMaxMana(player)));
        }
        return ok;
    }
}
