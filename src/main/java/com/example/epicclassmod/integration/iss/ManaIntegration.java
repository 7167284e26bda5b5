/*
 * Stores a flat mana bonus in the player's persistent data under NBT_MANA_BONUS: getManaBonus
 * reads it, addSorcererManaPersistent adds a delta to the stored value, and clearPersistent
 * removes the key.
 */
package com.example.epicclassmod.integration.iss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Mana flat bonus via NBT. */
public final class ManaIntegration {

    private ManaIntegration() {}

    /**
     * Every read, write and removal here uses this key, so renaming it orphans values already
     * saved under the old key.
     */
    public static final String NBT_MANA_BONUS = "ecm_mana_bonus";

    public static double getManaBonus(Player p) {
        return p.getPersistentData().m_128459_(NBT_MANA_BONUS);
    }

    public static void addSorcererManaPersistent(ServerPlayer p, double deltaBonus) {
        CompoundTag tag = p.getPersistentData();
        tag.m_128347_(NBT_MANA_BONUS, tag.m_128459_(NBT_MANA_BONUS) + deltaBonus);
    }

    public static void reapplyFromPersistent(ServerPlayer p) {}
    public static void applySorcererManaBonus(ServerPlayer p, int stat) {}
    public static void applySorcererManaDelta(ServerPlayer p, int deltaPoints) {}

    public static void clearPersistent(ServerPlayer p) {
        p.getPersistentData().m_128473_(NBT_MANA_BONUS);
    }
}
